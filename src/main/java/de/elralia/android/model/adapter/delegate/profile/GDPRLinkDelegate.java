/*
 * Shows a GDPRLinkVM list item as formatted text that opens the model's URL when tapped. The bind
 * sets the text and replaces the click listener, so a recycled holder always opens the URL of the
 * item it currently shows. Opening goes through Utils.openUrl, with the URL parsed into a Uri at
 * click time.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.GDPRLinkVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class GDPRLinkDelegate extends AdapterDelegate<List<ViewItem>> {

    @Override
    protected boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof GDPRLinkVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.gdpr_link, parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final ViewHolder vh = (ViewHolder) holder;
        final GDPRLinkVM linkVM = (GDPRLinkVM) items.get(position);

        vh.mTextView.setFormattedText(linkVM.getText());
        // The lambda holds the bound model rather than a copied string, and getUrl is read only
        // when the text is tapped. A URL changed on the model after binding is therefore the one
        // opened.
        vh.mTextView.setOnClickListener(view -> Utils.openUrl(view.getContext(), Uri.parse(linkVM.getUrl())));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (CustomTextView) itemView.findViewById(R.id.textView);
        }
    }

}
