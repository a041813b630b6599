/*
 * Renders each TariffOptionFooterVM in a RecyclerView list of ViewItems as a fixed footer view, as
 * one delegate of the AdapterDelegates library. The adapter calls isForViewType to pick this
 * delegate, then onCreateViewHolder to inflate the footer layout. Binding leaves the view alone
 * because nothing in it depends on the item.
 */
package de.elralia.android.model.adapter.delegate.shared;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.TariffOptionFooterVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class DashboardWhiteFooterDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public DashboardWhiteFooterDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        // Matches on runtime type only, so every TariffOptionFooterVM gets this footer, whatever
        // its position.
        return items.get(position) instanceof TariffOptionFooterVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The parent is passed so the layout params resolve, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        return new TileViewHolder(inflater.inflate(
                R.layout.dashboard_empty_white_footer, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private TileViewHolder(View view) {
            super(view);
        }
    }
}
