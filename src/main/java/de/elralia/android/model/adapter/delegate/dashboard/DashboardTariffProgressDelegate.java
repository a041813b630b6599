/*
 * Shows a fixed tariff progress layout for each TariffProgressVM; the row reads nothing from its
 * view model, so binding leaves the inflated view as it is.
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
import de.elralia.android.model.viewmodels.TariffProgressVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class DashboardTariffProgressDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public DashboardTariffProgressDelegate(Context context) {
        mContext = context;
    }

    /**
     * Claims a position by type alone.
     */
    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffProgressVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_tariff_progress, viewGroup, false));
    }

    /**
     * Intentionally empty: the progress row's look comes from the layout, not from item data.
     */
    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
    }

    /**
     * Wraps the inflated view without caching any children.
     */
    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private TileViewHolder(View view) {
            super(view);
        }
    }
}
