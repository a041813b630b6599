/*
 * Renders a tariff option header with a headline and an optional subline. It also picks the row
 * background from the item type and the current user type. Every bind sets the background in each
 * branch, so recycled rows don't keep a previous colour. The user type is read from the
 * UserDataManager singleton at bind time, not stored in the delegate.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.viewmodels.TariffOptionHeaderVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class DashboardTariffHeaderDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public DashboardTariffHeaderDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffOptionHeaderVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_tariff_option_header, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final TariffOptionHeaderVM item = (TariffOptionHeaderVM) items.get(position);
        final TileViewHolder viewHolder = (TileViewHolder) holder;
        viewHolder.mHeadline.setFormattedText(item.getHeadline());
        // An empty or null subline is hidden. Otherwise it is set and made visible again, because
        // a recycled holder may have been hidden by an earlier item.
        if (TextUtils.isEmpty(item.getSubline())) {
            viewHolder.mSubline.setVisibility(View.GONE);
        } else {
            viewHolder.mSubline.setFormattedText(item.getSubline());
            viewHolder.mSubline.setVisibility(View.VISIBLE);
        }
        // The constant comes first, so a null type simply falls to the bpWhite branch.
        if ("tariff_option".equals(item.getType())) {
            // For example: type "tariff_option" with user type "PUC" gives
            // colorFormularTextBackground, any other user type (including null) gives colorWhite,
            // and any other item type gives bpWhite.
            if ("PUC".equals(UserDataManager.getInstance().getUserType(viewHolder.itemView.getContext()))) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorFormularTextBackground));
            } else {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorWhite));
            }
        } else {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.bpWhite));
        }
    }

    /**
     * Caches the two text views once per inflated row.
     */
    private final class TileViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView mHeadline;
        private final CustomTextView mSubline;

        private TileViewHolder(View view) {
            super(view);
            mHeadline = view.findViewById(R.id.dashboard_tariff_option_header);
            mSubline = view.findViewById(R.id.dashboard_tariff_option_subline);
        }
    }
}
