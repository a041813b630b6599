/*
 * Reuses the title row of FaqTopicDelegate for items that open a dialog instead of a fragment. On
 * tap, DialogManager receives a bundle built from the item's title, copy and button label.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.viewmodels.FaqDialogVM;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.util.List;

public class FaqDialogDelegate extends FaqTopicDelegate {

    public FaqDialogDelegate(Context context) {
        super(context, 0);
    }

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        FaqViewItem item = items.get(position);
        return (item instanceof FaqDialogVM);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        FaqDialogVM vm = (FaqDialogVM) items.get(position);
        viewHolder.mText.setText(vm.getText());
        // The view model is captured per bind, so a recycled row shows the dialog for its current
        // item; mContext is used rather than the view's context, so the constructor's Context must
        // still be valid at tap time.
        viewHolder.itemView.setOnClickListener(v -> DialogManager.showDialog(mContext, new DialogManager.BundleBuilder()
                .setHeadline(vm.getTitle()).setCopy(vm.getCopy()).setButtonMain(vm.getButton()).build(), null));
    }
}
