/*
 * Shows each DetailImageVM item as a single image, loaded with Glide from the APP_CORE_URL
 * preference plus the item's relative src. This delegate stores no Context. It takes one from the
 * parent ViewGroup when inflating and from the ImageView when binding, so it can be built with no
 * arguments.
 */
package de.elralia.android.model.adapter.delegate.dashboard;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.viewmodels.DetailImageVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class DetailImageDelegate extends AdapterDelegate<List<ViewItem>> {

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int i) {
        return items.get(i) instanceof DetailImageVM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The parent's context is used for inflation, so the layout picks up the same resources
        // and theme as the list that hosts it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detail_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {
        DetailImageVM mImageVM = (DetailImageVM) items.get(position);
        ViewHolder mViewHolder = (ViewHolder) viewHolder;

        // Nothing is loaded unless both the image and its src are present.
        if (mImageVM.getImage() != null && mImageVM.getImage().getSrc() != null) {
            // The base URL and the relative src are concatenated as they are, with no separator
            // added.
            String imageUrl = SharedPrefManager.getStringFromPreferencesById(mViewHolder.mImage.getContext(), "APP_CORE_URL", "") + mImageVM.getImage().getSrc();
            RequestOptions options = new RequestOptions().dontAnimate();
            // Glide.with(view) ties the request to the lifecycle of whatever hosts the ImageView.
            // Loading into the same view cancels an earlier pending request for it, which matters
            // when holders are recycled.
            Glide.with(mViewHolder.mImage).load(imageUrl).apply(options).into(mViewHolder.mImage);
        }
    }

    private final class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mImage;

        private ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.detail_image);
        }
    }
}
