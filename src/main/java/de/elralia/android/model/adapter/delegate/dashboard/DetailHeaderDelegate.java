/*
 * Binds DetailHeaderVM items to the detail_header layout: an upper-cased headline, a subline with
 * tappable links, and a background image loaded with Glide. The image URL is the APP_CORE_URL
 * preference with the item's relative src appended, so that preference decides which host images
 * come from. Each part is written only when its value is present.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.viewmodels.DetailHeaderVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.text.CustomTextView;

import java.util.List;

public class DetailHeaderDelegate extends AdapterDelegate<List<ViewItem>> {

    /**
     * This context is used both to inflate the layout and to scope Glide requests.
     */
    private final Context mContext;

    public DetailHeaderDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int i) {
        return items.get(i) instanceof DetailHeaderVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@Nullable ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.detail_header, viewGroup, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {
        DetailHeaderVM headerVM = (DetailHeaderVM) items.get(position);
        TileViewHolder tileViewHolder = (TileViewHolder) viewHolder;
        if (headerVM.getHeadline() != null) {
            // toUpperCase() without a Locale uses the device's default locale, so the casing rules
            // follow the phone's language setting.
            tileViewHolder.mHeadline.setFormattedText(headerVM.getHeadline().toUpperCase());
        }

        if (headerVM.getSubline() != null) {
            tileViewHolder.mSubline.setFormattedText(headerVM.getSubline());
            // enableLinkMovement is called after the text is set, the same order the text
            // delegates use, so links in the subline respond to taps.
            tileViewHolder.mSubline.enableLinkMovement();
        }

        // An image load starts only when both the image object and its src are non-null.
        if (headerVM.getImage() != null && headerVM.getImage().getSrc() != null) {
            // The base and src are joined by plain concatenation with no separator added, so one
            // of them must supply the slash: base "X/" with src "img/a.png" gives "X/img/a.png".
            String imageUrl = SharedPrefManager.getStringFromPreferencesById(mContext, "APP_CORE_URL", "") + headerVM.getImage().getSrc();
            Glide.with(mContext).load(imageUrl).into(tileViewHolder.mBackgroundImage);
        }
    }

    private final class TileViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mBackgroundImage;
        private final CustomTextView mHeadline;
        private final CustomTextView mSubline;

        private TileViewHolder(View itemView) {
            super(itemView);
            mBackgroundImage = itemView.findViewById(R.id.detail_bg_image);
            mHeadline = itemView.findViewById(R.id.detail_headline);
            mSubline = itemView.findViewById(R.id.detail_subline);
        }
    }
}
