/*
 * Renders a consumption detail row as three formatted text views: name, value and info. The
 * delegate claims every position holding a ConsumptionDetailVM, inflates one layout per new holder
 * and copies the three strings from the view model on each bind.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elralia.android.R;
import de.elralia.android.model.adapter.delegate.profile.ProfileDelegate;
import de.elralia.android.model.viewmodels.ConsumptionDetailVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class ConsumptionDetailDelegate extends ProfileDelegate {
    private final Context mContext;

    public ConsumptionDetailDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        // The manager asks each delegate in turn; this one claims a position only for a
        // ConsumptionDetailVM.
        return items.get(position) instanceof ConsumptionDetailVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params but leaves attaching to the RecyclerView.
        return new TileViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dashboard_consumption_detail, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Both casts hold because bind is only called for positions this delegate claimed in
        // isForViewType.
        final TileViewHolder viewHolder = (TileViewHolder) holder;
        final ConsumptionDetailVM item = (ConsumptionDetailVM) items.get(position);
        // All three fields are rewritten on every bind, so a recycled holder never shows an
        // earlier row's text.
        viewHolder.mName.setFormattedText(item.getName());
        viewHolder.mValue.setFormattedText(item.getValue());
        viewHolder.mInfo.setFormattedText(item.getInfo());

    }

    /**
     * Looks the three text views up once per inflated view, so binding does no view searches.
     */
    private final class TileViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView mName;
        private final CustomTextView mValue;
        private final CustomTextView mInfo;

        private TileViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.consumption_detail_name);
            mValue = view.findViewById(R.id.consumption_detail_value);
            mInfo = view.findViewById(R.id.consumption_detail_info);
        }
    }
}
