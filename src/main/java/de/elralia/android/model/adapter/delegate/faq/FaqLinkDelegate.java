/*
 * Turns FaqLinkVM items into rows that open the item's link through Utils.openUrl when tapped. It
 * shares the faq_topic layout with FaqTopicDelegate but builds its own holder. It needs no
 * constructor Context, because the click handler takes its context from the tapped view.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.FaqLinkVM;
import de.elralia.android.model.viewmodels.FaqViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class FaqLinkDelegate extends AdapterDelegate<List<FaqViewItem>> {

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        FaqViewItem item = items.get(position);
        return (item instanceof FaqLinkVM);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.faq_topic, parent, false);
        return new LinkViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        LinkViewHolder viewHolder = (LinkViewHolder) holder;
        FaqLinkVM vm = (FaqLinkVM) items.get(position);
        viewHolder.mText.setText(vm.getText());
        viewHolder.itemView.setOnClickListener(v -> {
            // The link string is parsed on each tap, not at bind time, and the view's own context
            // is passed, so the delegate has to keep no Context of its own.
            Utils.openUrl(v.getContext(), Uri.parse(vm.getLink()));
        });
    }


    /**
     * Looks up the same topic_title view as TopicViewHolder, but is a separate class, so this
     * delegate does not depend on FaqTopicDelegate.
     */
    private class LinkViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextView mText;

        LinkViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.topic_title);
        }
    }
}
