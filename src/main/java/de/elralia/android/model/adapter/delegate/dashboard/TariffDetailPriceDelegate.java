/*
 * Binds the price row of a tariff. The price string is split at its comma into two separate text
 * views, followed by the unit. A single status text is assembled from the state, runtime and
 * cancellation dates. Steps 1 to 3 build that status, and step 4 runs last; when a cancellation
 * date exists, it replaces whatever the earlier steps produced.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.TariffDetailPriceVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class TariffDetailPriceDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public TariffDetailPriceDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffDetailPriceVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_detail_price, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder nHolder, @NonNull List<Object> payloads) {
        TileViewHolder holder = (TileViewHolder) nHolder;
        TariffDetailPriceVM item = (TariffDetailPriceVM) items.get(position);
        // An empty or null price hides the mPrice view and leaves the part and unit views
        // untouched.
        if (!TextUtils.isEmpty(item.getPrice())) {
            holder.mPrice.setVisibility(View.VISIBLE);
            // Splitting at the comma: "12,99" gives "12," and "99"; "12" or "12," gives "12," and
            // an empty cent part; anything after a second comma is dropped. The comma is added
            // back to the first part so that it appears between the two views.
            String[] priceParts = item.getPrice().split(",");
            String dezimal = priceParts[0] + ",";
            String cent = priceParts.length > 1 ? priceParts[1] : "";
            holder.mPriceDecimal.setFormattedText(dezimal);
            holder.mPriceCent.setFormattedText(cent);
            holder.mUnit.setFormattedText(item.getPriceUnit());
        } else {
            holder.mPrice.setVisibility(View.GONE);
        }
        // The status parts are joined with "<br />" breaks in the markup passed to
        // setFormattedText.
        String auto = null;

        if (!TextUtils.isEmpty(item.getState())) {
            //1. Display the state name
            auto = item.getState();
            if (!TextUtils.isEmpty(item.getRuntime())) {
                //1.1 Display runtime
                auto += "<br />" + item.getRuntime();
            }
            holder.mAutomatic.setFormattedText(auto);
            holder.mAutomatic.setVisibility(View.VISIBLE);
            // Example: state A, runtime R and possible cancellation date P produce "A<br />R<br
            // />P"; without a runtime the result is "A<br />P".
            if (!TextUtils.isEmpty(item.getPossibleCancellationDate())) {
                //1.2 Display possible cancellation date
                auto += "<br />" + item.getPossibleCancellationDate();
                holder.mAutomatic.setFormattedText(auto);
            }
        } else if (!TextUtils.isEmpty(item.getRuntime())) {
            //2. No state. Display the runtime and possible cancellation date
            auto = item.getRuntime();
            holder.mAutomatic.setFormattedText(auto);
            holder.mAutomatic.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getPossibleCancellationDate())) {
                //2.1 Display possible cancellation date
                auto += "<br />" + item.getPossibleCancellationDate();
                holder.mAutomatic.setFormattedText(auto);
            }
        } else {
            //3. There is no data. So set the view to GONE
            holder.mAutomatic.setVisibility(View.GONE);
        }
        // This runs after the branches above, so a cancellation date replaces the assembled text
        // and makes the view visible even when step 3 hid it.
        if (!TextUtils.isEmpty(item.getCancellationDate())) {
            //4. Show the cancellation date instead
            holder.mAutomatic.setFormattedText(item.getCancellationDate());
            holder.mAutomatic.setVisibility(View.VISIBLE);
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {
        private final View mPrice;
        private final CustomTextView mPriceCent;
        private final CustomTextView mPriceDecimal;
        private final CustomTextView mUnit;
        private final CustomTextView mAutomatic;

        private TileViewHolder(View itemView) {
            super(itemView);
            mPrice = itemView.findViewById(R.id.dashboard_tariff_detail_price);
            mPriceDecimal = itemView.findViewById(R.id.dashboard_tariff_info_price_dezimal);
            mPriceCent = itemView.findViewById(R.id.dashboard_tariff_info_price_cent);
            mUnit = itemView.findViewById(R.id.dashboard_tariff_info_price_unit);
            mAutomatic = itemView.findViewById(R.id.dashboard_tariff_info_price_automatic);
        }
    }
}
