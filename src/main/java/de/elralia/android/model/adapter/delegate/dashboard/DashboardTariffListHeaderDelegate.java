/*
 * Shows a fixed list header layout for each TariffListHeaderVM; the row draws nothing from the
 * view model, so binding leaves the inflated view unchanged.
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
import de.elralia.android.model.viewmodels.TariffListHeaderVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class DashboardTariffListHeaderDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public DashboardTariffListHeaderDelegate(Context context) {
        mContext = context;
    }

    /**
     * Matches by type alone, so every TariffListHeaderVM position gets this static header.
     */
    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffListHeaderVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_tariff_list_header, viewGroup, false));
    }

    /**
     * No binding is needed, because the header's content lives entirely in the layout.
     */
    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
    }

    /**
     * Holds only the inflated view; no child references are kept.
     */
    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private TileViewHolder(View view) {
            super(view);
        }
    }
}
