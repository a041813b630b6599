/*
 * Renders DetailTextVM items whose type is 0 as one formatted text block with tappable links. It
 * uses the detail_text layout, whose root view is the CustomTextView itself.
 * DetailTextSmallDelegate takes type 1 with detail_text_small, so a text item's type code alone
 * decides which of the two layouts it gets.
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
import de.elralia.android.model.viewmodels.DetailTextVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class DetailTextDelegate extends AdapterDelegate<List<ViewItem>> {

    private final Context mContext;

    public DetailTextDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int i) {
        ViewItem item = items.get(i);
        // Only type 0 matches. Every other type value returns false here, including values that
        // neither text delegate accepts.
        return item instanceof DetailTextVM && ((DetailTextVM) item).getType() == 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.detail_text, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {
        DetailTextVM detailTextVM = (DetailTextVM) items.get(position);
        TileViewHolder tileViewHolder = (TileViewHolder) viewHolder;
        // A null text skips both calls, so nothing is written and no link handling is set up on
        // that bind.
        if (detailTextVM.getText() != null) {
            tileViewHolder.mText.setFormattedText(detailTextVM.getText());
            // Links are enabled after setFormattedText so they apply to the new text.
            tileViewHolder.mText.enableLinkMovement();
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private final CustomTextView mText;

        private TileViewHolder(View itemView) {
            super(itemView);
            // This cast works only because the layout's root is a CustomTextView. Wrapping it in
            // another view would make this line throw ClassCastException.
            mText = (CustomTextView) itemView;
        }
    }
}
