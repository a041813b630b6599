/*
 * Shows a call-forwarding info row with the title layout and holder it inherits from
 * FaqTopicDelegate. Tapping the row pushes the FAQ fragment with content value 6 and a bundle that
 * carries the item's id and its text.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.elralia.android.R;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.viewmodels.FaqCallForwardInfoVM;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.util.List;

public class FaqCallForwardInfoDelegate extends FaqTopicDelegate {

    public FaqCallForwardInfoDelegate(Context context) {
        super(context, 0);
    }

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        FaqViewItem item = items.get(position);
        return (item instanceof FaqCallForwardInfoVM);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The cast holds because onCreateViewHolder is inherited from FaqTopicDelegate, which
        // always builds a TopicViewHolder.
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        FaqCallForwardInfoVM vm = (FaqCallForwardInfoVM) items.get(position);
        viewHolder.mText.setText(vm.getText());
        // A new bundle is built on every bind and captured by the click lambda, so a recycled row
        // never keeps the previous item's id or text.
        Bundle bundle = new Bundle();
        bundle.putInt("callforwId", vm.getId());
        bundle.putString("topicId", vm.getText());
        viewHolder.itemView.setOnClickListener(v -> {
            // mContext must be an AppCompatActivity; otherwise the cast throws when the row is
            // tapped, not when it is bound.
            ElraliaFragmentManager.getInstance().addFragmentByTag((AppCompatActivity) mContext, "FaqFragment", 6, R.id.content, 1, true, bundle);
        });
    }
}
