/*
 * Fills a tariff-change summary block from a TariffChangeInfoBlockVM: current and new tariff,
 * runtime, price, costs and date of change, each in its own CustomTextView in the
 * tariff_detail_change_info layout. The holder resolves the six views once. onBindViewHolder then
 * copies the six getters across in a fixed one-to-one mapping, so adding a field means changing
 * the layout, the holder and the bind method together.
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
import de.elralia.android.model.viewmodels.TariffChangeInfoBlockVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class TariffChangeInfoDelegate extends AdapterDelegate<List<ViewItem>> {

    private final Context mContext;

    public TariffChangeInfoDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int i) {
        // Matching is by type alone, and every TariffChangeInfoBlockVM uses this layout.
        return items.get(i) instanceof TariffChangeInfoBlockVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The parent is passed so the layout's own layout params apply, and attachToRoot is false
        // because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_detail_change_info, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        TileViewHolder tileViewHolder = (TileViewHolder) viewHolder;
        TariffChangeInfoBlockVM tariffChangeInfoBlockVM = (TariffChangeInfoBlockVM) items.get(position);
        // All six values go straight to setFormattedText with no null checks. Payloads are ignored, so
        // every bind rewrites every field.
        tileViewHolder.mTariffCurrent.setFormattedText(tariffChangeInfoBlockVM.getCurrentTariff());
        tileViewHolder.mTariffNew.setFormattedText(tariffChangeInfoBlockVM.getNewTariff());
        tileViewHolder.mTariffRuntime.setFormattedText(tariffChangeInfoBlockVM.getRuntime());
        tileViewHolder.mTariffPrice.setFormattedText(tariffChangeInfoBlockVM.getPrice());
        tileViewHolder.mTariffCost.setFormattedText(tariffChangeInfoBlockVM.getCosts());
        // Each getter's value is passed to its view in the same order as the fields are declared
        // in the holder.
        tileViewHolder.mTariffDateOfChange.setFormattedText(tariffChangeInfoBlockVM.getDateOfChange());
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        final CustomTextView mTariffCurrent;
        final CustomTextView mTariffNew;
        final CustomTextView mTariffRuntime;
        final CustomTextView mTariffPrice;
        final CustomTextView mTariffCost;
        final CustomTextView mTariffDateOfChange;

        /**
         * Each id must exist in tariff_detail_change_info. A missing one leaves its field null,
         * and the matching setFormattedText call in onBindViewHolder then throws.
         */
        private TileViewHolder(View itemView) {
            super(itemView);
            mTariffCurrent = itemView.findViewById(R.id.tariff_detail_change_info_current);
            mTariffNew = itemView.findViewById(R.id.tariff_detail_change_info_new);
            mTariffRuntime = itemView.findViewById(R.id.tariff_detail_change_info_runtime);
            mTariffPrice = itemView.findViewById(R.id.tariff_detail_change_info_price);
            mTariffCost = itemView.findViewById(R.id.tariff_detail_change_info_cost);
            mTariffDateOfChange = itemView.findViewById(R.id.tariff_detail_change_info_date_of_change);
        }
    }
}
