/*
 * Supplies a static dotted divider row for TariffDividerLineVM items; all setup happens once in
 * the holder constructor, and binding changes nothing.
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
import de.elralia.android.model.viewmodels.TariffDividerLineVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class TariffDividerDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public TariffDividerDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffDividerLineVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_detail_dotted_line, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder fHolder, @NonNull List<Object> payloads) {
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private TileViewHolder(View itemView) {
            super(itemView);
            // The line view is switched to a software layer once per holder, so the cost is paid
            // at inflation and not on every bind. The null check lets a layout without that id
            // inflate without failing.
            View line = itemView.findViewById(R.id.tariff_divider_line);
            if (line != null) {
                line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }
}
