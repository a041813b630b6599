/*
 * Supplies a fixed placeholder row for TariffDetailPlaceholderVM items: the inflated layout is
 * shown as it is, and binding changes nothing.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.TariffDetailPlaceholderVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class TariffDetailPlaceHolderDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public TariffDetailPlaceHolderDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffDetailPlaceholderVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_detail_placeholder, viewGroup, false);
        return new TileViewHolder(view);
    }

    /**
     * Nothing here depends on the item, so a recycled holder needs no reset and every placeholder
     * item looks the same.
     */
    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder fHolder, @NonNull List<Object> payloads) {
    }

    /**
     * Holds no view references, because no view is updated after inflation.
     */
    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private TileViewHolder(View itemView) {
            super(itemView);
        }
    }
}
