/*
 * Renders section header rows from FaqSectionVM with the faq_section layout. It only sets the
 * header text; unlike every other FAQ delegate in this package it attaches no click handler, so
 * headers do not react to taps.
 */
package de.elralia.android.model.adapter.delegate.faq;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.FaqSectionVM;
import de.elralia.android.model.viewmodels.FaqViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class FaqSectionDelegate extends AdapterDelegate<List<FaqViewItem>> {

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        FaqViewItem item = items.get(position);
        return (item instanceof FaqSectionVM);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.faq_section, parent, false);

        return new SectionViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SectionViewHolder viewHolder = (SectionViewHolder) holder;
        FaqSectionVM vm = (FaqSectionVM) items.get(position);
        // Only the text changes between binds, so nothing else has to be reset when a holder is
        // recycled.
        viewHolder.mText.setText(vm.getText());
    }


    /**
     * Looks up section_title once per holder; binding then only writes text into it.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextView mText;

        SectionViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.section_title);
        }
    }
}
