/*
 * Binds a block of copy text in the tariff detail list from a TariffDetailCopyVM, and hides the
 * view when the copy is null or empty.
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
import de.elralia.android.model.viewmodels.TariffDetailCopyVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class TariffDetailCopyDelegate extends AdapterDelegate<List<ViewItem>> {
    private final Context mContext;

    public TariffDetailCopyDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        // The delegate is chosen by the item's runtime class, so every TariffDetailCopyVM in the
        // list is routed here.
        return items.get(position) instanceof TariffDetailCopyVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tariff_detail_copy_text, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder nHolder, @NonNull List<Object> payloads) {
        TileViewHolder holder = (TileViewHolder) nHolder;
        TariffDetailCopyVM item = (TariffDetailCopyVM) items.get(position);

        // The text is set first and link movement enabled after it, so links inside the copy
        // respond to taps. Visibility is set again because a recycled holder may have been hidden
        // by an earlier empty item.
        if (!TextUtils.isEmpty(item.getCopy())) {
            holder.mCopy.setFormattedText(item.getCopy());
            holder.mCopy.setVisibility(View.VISIBLE);
            holder.mCopy.enableLinkMovement();
        } else {
            holder.mCopy.setVisibility(View.GONE);
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView mCopy;

        private TileViewHolder(View itemView) {
            super(itemView);
            mCopy = itemView.findViewById(R.id.tariff_detail_copy);
        }
    }
}
