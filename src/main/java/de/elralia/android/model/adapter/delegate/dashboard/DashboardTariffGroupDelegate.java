/*
 * Renders a tariff option group header: headline, an optional subline and an optional icon loaded
 * by Glide from a URL. Each bind sets the texts, the visibilities and the row background from the
 * TariffOptionGroupVM, so a recycled row is fully reset. The URL decides the background: rows with
 * a URL get colorWhite and an image load, and rows without one get bpWhite.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.TariffOptionGroupVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class DashboardTariffGroupDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public DashboardTariffGroupDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffOptionGroupVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_tariff_group_header, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        final TariffOptionGroupVM item = (TariffOptionGroupVM) items.get(position);
        final TileViewHolder viewHolder = (TileViewHolder) holder;

        viewHolder.mHeadline.setFormattedText(item.getHeadline());
        viewHolder.mSubline.setFormattedText(item.getSubline());

        // A null or empty subline removes the view from the layout with GONE rather than leaving a
        // blank gap.
        viewHolder.mSubline.setVisibility(TextUtils.isEmpty(item.getSubline()) ? View.GONE : View.VISIBLE);
        // For example, a null or empty URL hides the icon, and a non-empty URL shows it before the
        // image arrives.
        viewHolder.mIcon.setVisibility(TextUtils.isEmpty(item.getUrl()) ? View.GONE : View.VISIBLE);
        // This branch tests only for null, while the visibility above uses isEmpty.
        if (item.getUrl() != null) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            // Glide loads the image asynchronously into the ImageView and replaces any earlier
            // request made for the same view when the holder is reused.
            Glide.with(mContext).load(Uri.parse(item.getUrl())).into(viewHolder.mIcon);
        } else {
            // Rows without a URL get bpWhite instead of colorWhite.
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bpWhite));
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView mHeadline;
        private final CustomTextView mSubline;
        private final ImageView mIcon;

        private TileViewHolder(View view) {
            super(view);
            mHeadline = view.findViewById(R.id.dashboard_tariff_group_title);
            mSubline = view.findViewById(R.id.dashboard_tariff_group_subtitle);
            mIcon = view.findViewById(R.id.dashboard_tariff_group_icon);
        }
    }
}
