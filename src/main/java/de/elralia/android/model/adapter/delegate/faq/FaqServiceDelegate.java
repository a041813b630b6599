/*
 * Binds service rows on the shared topic-title layout and picks the tap behaviour per item at bind
 * time. Items without a fragment tag show a porting-state dialog and track the item's state. Items
 * with a tag push the fragment named by that tag, using the item's own content id. The
 * BelatedMnpCheck tag also records a tracking event before the fragment is pushed.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;

import de.elralia.android.R;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.viewmodels.FaqServiceVM;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.util.List;

public class FaqServiceDelegate extends FaqTopicDelegate {

    public FaqServiceDelegate(Context context) {
        super(context, 3);
    }

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        FaqViewItem item = items.get(position);
        return (item instanceof FaqServiceVM);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        FaqServiceVM vm = (FaqServiceVM) items.get(position);
        viewHolder.mText.setText(vm.getText());
        // Without a fragment tag the item shows the porting state dialog instead of opening a fragment
        if (TextUtils.isEmpty(vm.getTag())) {
            viewHolder.itemView.setOnClickListener(v -> {
                // The tracking label joins belatedMNPStatus with the item's state, next to the
                // "none" suffix used for the BelatedMnpCheck tag below.
                TrackingManager.getInstance(viewHolder.mText.getContext()).trackButtonClick(TrackingState.belatedMNPStatus + vm.getState());
                DialogManager.showPortingStateDialog(v.getContext(), vm.getState());
            });
        } else {
            viewHolder.itemView.setOnClickListener(v -> {
                // The tag is checked at tap time; only this one tag is tracked, and every other
                // tag goes straight to the fragment manager.
                if ("BelatedMnpCheck".equals(vm.getTag())) {
                    TrackingManager.getInstance(viewHolder.mText.getContext()).trackButtonClick(TrackingState.belatedMNPStatus + "none");
                }
                // Unlike FaqTopicDelegate, no bundle is passed, and the content value comes from
                // the item rather than the constructor; mContext must be an AppCompatActivity or
                // the cast throws on tap.
                ElraliaFragmentManager.getInstance().addFragmentByTag((AppCompatActivity) mContext, vm.getTag(), vm.getContentId(), R.id.content, 1, true, null);
            });
        }
    }
}
