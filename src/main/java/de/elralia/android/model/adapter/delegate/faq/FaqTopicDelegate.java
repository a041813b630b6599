/*
 * Base delegate for FAQ rows that show one title in the faq_topic layout and, when tapped, push
 * FaqFragment through ElraliaFragmentManager. The constructor fixes the content value, and
 * onCreateViewHolder builds the TopicViewHolder that subclasses in this package cast to in their
 * own onBindViewHolder. The constructor's Context is cast to AppCompatActivity on tap, so it must
 * be one.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.viewmodels.FaqTopicVM;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.util.List;

public class FaqTopicDelegate extends AdapterDelegate<List<FaqViewItem>> {

    /**
     * Protected so subclasses can use the host in their own click handlers.
     */
    protected final Context mContext;
    /**
     * Content value handed to the fragment manager on tap; after the constructor it is never 0.
     */
    private int mSubContent;

    public FaqTopicDelegate(Context context, int subContent) {
        this.mContext = context;
        this.mSubContent = subContent;
        // 0 means no sub content given, fall back to 1
        if (subContent == 0)
            mSubContent = 1;
    }

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        // instanceof also matches subclasses of FaqTopicVM, so any such item is claimed here
        // unless another delegate takes it.
        return (items.get(position) instanceof FaqTopicVM);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.faq_topic, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        FaqTopicVM vm = (FaqTopicVM) items.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("topicId", vm.getId());
        viewHolder.mText.setText(vm.getText());
        // For example, a delegate built with subContent 0 stores 1, so a tap pushes FaqFragment
        // with content 1 and the item's id under topicId.
        viewHolder.itemView.setOnClickListener(v -> ElraliaFragmentManager.getInstance().addFragmentByTag((AppCompatActivity) mContext, "FaqFragment", mSubContent, R.id.content, 1, true, bundle));
    }

    /**
     * Package-private and non-static, so subclasses in this package can cast the holder they
     * inherit from onCreateViewHolder and reach mText.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {

        protected final TextView mText;

        TopicViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.topic_title);
        }
    }
}
