/*
 * Binds the service hotline row. Nothing here writes the phone number: onBindViewHolder never
 * reads the FaqHotlineVM and only reads the number view's text when the row is tapped. A tap first
 * records a tracking event, then opens the phone dialer pre-filled with that number, and skips the
 * launch when no app can handle it.
 */
package de.elralia.android.model.adapter.delegate.faq;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.viewmodels.FaqHotlineVM;
import de.elralia.android.model.viewmodels.FaqViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class FaqHotlineDelegate extends AdapterDelegate<List<FaqViewItem>> {

    private final Context mContext;

    public FaqHotlineDelegate(Context context) {
        this.mContext = context;
    }

    @Override
    protected boolean isForViewType(@NonNull List<FaqViewItem> items, int position) {
        // Only the item's type matters; no field of FaqHotlineVM is used by this delegate.
        return items.get(position) instanceof FaqHotlineVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.hotline_number, parent, false);

        return new HotlineViewHolder(v);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<FaqViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final HotlineViewHolder adapterHolder = (HotlineViewHolder) holder;

        // The listener is replaced on each bind, so a recycled holder never keeps two handlers.
        adapterHolder.itemView.setOnClickListener(v -> {
            // Tracking runs before the intent check, so the click is counted even when no dialer
            // is available.
            TrackingManager.getInstance(mContext).trackButtonClick(TrackingState.helpCallHotline.toString());

            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            // The number is read from the view at tap time, so a shown text of 0800 123 becomes
            // tel:0800 123; ACTION_DIAL only fills in the dialer and does not place the call.
            phoneIntent.setData(Uri.parse("tel:" + adapterHolder.mNumber.getText()));

            // resolveActivity returns null when no installed app handles ACTION_DIAL, for example
            // on a device without telephony; startActivity would then throw
            // ActivityNotFoundException.
            if (phoneIntent.resolveActivity(mContext.getPackageManager()) != null) {
                adapterHolder.itemView.getContext().startActivity(phoneIntent);
            }
        });
    }


    private class HotlineViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextView mNumber;

        HotlineViewHolder(View itemView) {
            super(itemView);
            mNumber = itemView.findViewById(R.id.faq_service_hotline_number);
        }
    }
}
