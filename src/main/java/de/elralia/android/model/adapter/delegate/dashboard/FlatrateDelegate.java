/*
 * Displays FlatrateVM items in the dashboard_flatrate layout as a headline above a subline. The
 * Context given at construction is used only for inflation. The holder looks up both text views
 * once, so binding just copies the two strings across. Each value is written only when it is
 * non-null, and the payload list is not consulted, so every bind runs the same two checks.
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
import de.elralia.android.model.viewmodels.FlatrateVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class FlatrateDelegate extends AdapterDelegate<List<ViewItem>> {

    private final Context mContext;

    public FlatrateDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int i) {
        // The match is on type alone, so every FlatrateVM in the list gets this layout.
        return items.get(i) instanceof FlatrateVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dashboard_flatrate, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {
        TileViewHolder tileViewHolder = (TileViewHolder) viewHolder;
        FlatrateVM flatrateVM = (FlatrateVM) items.get(position);
        // A null value is skipped rather than cleared, while a non-null empty string is still
        // passed to setFormattedText.
        if (flatrateVM.getHeadline() != null) {
            tileViewHolder.mHeadline.setFormattedText(flatrateVM.getHeadline());
        }
        if (flatrateVM.getSubline() != null) {
            tileViewHolder.mSubline.setFormattedText(flatrateVM.getSubline());
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextView mHeadline;
        private final CustomTextView mSubline;

        private TileViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in dashboard_flatrate. If one is missing, its field is null and
            // binding a non-null value to it throws.
            mHeadline = itemView.findViewById(R.id.dashboard_flat_headline);
            mSubline = itemView.findViewById(R.id.dashboard_flat_subline);
        }
    }
}
