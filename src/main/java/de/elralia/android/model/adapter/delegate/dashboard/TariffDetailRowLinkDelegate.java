/*
 * Binds a single tappable row that shows a label and opens the item's URL after passing it through
 * Utils.trackUrl. Unlike the other delegates it keeps no Context. Inflation works from the parent
 * through ViewExtensionsKt.inflate, and the click reads the context from the holder's item view.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import app.view.ViewExtensionsKt;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.TariffDetailRowLinkVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class TariffDetailRowLinkDelegate extends AdapterDelegate<List<ViewItem>> {

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof TariffDetailRowLinkVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = ViewExtensionsKt.inflate(viewGroup, R.layout.tariff_detail_single_row_link, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder nHolder, @NonNull List<Object> payloads) {
        final TileViewHolder holder = (TileViewHolder) nHolder;
        final TariffDetailRowLinkVM item = (TariffDetailRowLinkVM) items.get(position);
        holder.mLabel.setFormattedText(item.getLabel());
        // The listener is replaced on every bind and captures this item, so a recycled row opens
        // its new item's URL; a null URL makes the tap do nothing.
        holder.mClick.setOnClickListener(view -> {
            String url = item.getUrl();
            if (url != null) {
                Context c = holder.itemView.getContext();
                Utils.openUrl(c, Utils.trackUrl(c, url, true));
            }
        });
        // Both branches set visibility, because a reused holder would otherwise keep the previous
        // item's top line state.
        if (item.isHideTopLine()) {
            holder.mTopLine.setVisibility(View.GONE);
        } else {
            holder.mTopLine.setVisibility(View.VISIBLE);
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {
        /**
         * The click target is the whole tile, separate from the label text view.
         */
        private final View mClick;
        private final CustomTextView mLabel;
        private final View mTopLine;

        private TileViewHolder(View itemView) {
            super(itemView);
            mClick = itemView.findViewById(R.id.single_text_tile);
            mLabel = itemView.findViewById(R.id.tariff_detail_single_text);
            mTopLine = itemView.findViewById(R.id.topline);
        }
    }
}
