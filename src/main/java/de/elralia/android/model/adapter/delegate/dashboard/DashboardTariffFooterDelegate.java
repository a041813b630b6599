/*
 * Shows a fixed tariff footer layout for each TariffFooterVM in the list; the row takes nothing
 * from its view model, so binding does no work.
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
import de.elralia.android.model.viewmodels.TariffFooterVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class DashboardTariffFooterDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public DashboardTariffFooterDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffFooterVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_tariff_footer, viewGroup, false));
    }

    /**
     * Nothing is bound, because the footer's content comes entirely from the inflated layout.
     */
    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
    }

    /**
     * Only wraps the inflated view, since no child views are ever updated.
     */
    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private TileViewHolder(View view) {
            super(view);
        }
    }
}
