/*
 * Shows FaqCallForwardCopyVM items of a FaqViewItem list as a single text row. isForViewType
 * claims an item by its type, onCreateViewHolder inflates the copy layout, and onBindViewHolder
 * sets the item's text on the holder's TextView.
 */
package de.elralia.android.model.adapter.delegate.faq;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.FaqCallForwardCopyVM;
import de.elralia.android.model.viewmodels.FaqViewItem;

import java.util.List;

public class FaqCallForwardCopyDelegate extends AdapterDelegate<List<FaqViewItem>> {

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        // Matching only by type lets this delegate sit beside the other FAQ delegates in one
        // adapter, and the cast in onBindViewHolder relies on it.
        return items.get(position) instanceof FaqCallForwardCopyVM;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The inflater uses the parent's context because this delegate keeps no context of its
        // own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_call_copy, parent, false);
        return new FaqCallForwardCopyDelegate.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final FaqCallForwardCopyDelegate.ViewHolder viewHolder = (FaqCallForwardCopyDelegate.ViewHolder) holder;
        final FaqCallForwardCopyVM viewModel = (FaqCallForwardCopyVM) items.get(position);

        //Text
        viewHolder.mText.setText(viewModel.getText());
    }

    /**
     * The holder is a non-static inner class, so each instance also refers to the delegate that
     * created it.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        protected final TextView mText;

        ViewHolder(View view) {
            super(view);
            // The TextView is found once and reused on every bind of this holder.
            mText = (TextView) view.findViewById(R.id.copy_text);
        }
    }
}
