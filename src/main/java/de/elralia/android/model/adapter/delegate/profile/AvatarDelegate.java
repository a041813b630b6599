/*
 * Renders AvatarVM rows of a RecyclerView list as tappable images with a selection overlay.
 * isForViewType claims AvatarVM items, onCreateViewHolder inflates the avatar_item layout into a
 * TileViewHolder, and onBindViewHolder loads the avatar bitmap from its URL through Glide and
 * wires a click that toggles the model's selection. The holder keeps the running Glide target, so
 * each bind can cancel the previous load before starting a new one. Selection changes go to the
 * ChangeSelection callback passed to the constructor.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.AvatarVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

import timber.log.Timber;

public class AvatarDelegate extends AdapterDelegate<List<ViewItem>> {

    /**
     * May be null; clicks then still flip the model's flag, but no callback runs.
     */
    private ChangeSelection mListener;

    public interface ChangeSelection {
        /**
         * Receives the tapped position and the avatar when the tap selected it, or null when the
         * tap deselected it.
         */
        void onNewSelected(int position, @Nullable AvatarVM avatar);
    }

    public AvatarDelegate(ChangeSelection mListener) {
        this.mListener = mListener;
    }

    @Override
    protected boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return items.get(position) instanceof AvatarVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_item, parent, false);
        return new TileViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final AvatarVM avatar = ((AvatarVM) items.get(position));
        final TileViewHolder vh = ((TileViewHolder) holder);
        // The overlay follows the model's flag only at bind time. The click handler below changes
        // the flag but not this view, so the overlay updates on the next bind.
        vh.mSelected.setVisibility(((AvatarVM) items.get(position)).isSelected() ? View.VISIBLE : View.GONE);

        Context context = vh.mAvatar.getContext();
        final RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        // Clearing the holder's old target first stops a slow load started for the item this
        // recycled holder showed before from later drawing the wrong avatar. DATA keeps the
        // downloaded source on disk.
        Glide.with(context).clear(vh.mTarget);
        vh.mTarget = Glide.with(context).asBitmap().load(avatar.getUrl()).apply(requestOptions).into(new SimpleTarget<Bitmap>(){

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    vh.mAvatar.setImageBitmap(resource);
                } catch (Exception e) {
                    Timber.e(e, "Error while saving banner image.");
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Timber.e("onLoadFailed");
            }
        });


        vh.mAvatar.setOnClickListener(v -> {
            // Toggles the flag, then reads it back. A selected avatar becomes unselected and the
            // listener gets null; an unselected one becomes selected and the listener gets the
            // avatar. position is the index captured at bind time.
            avatar.setSelected(!avatar.isSelected());
            if(mListener != null) {
                mListener.onNewSelected(position, !avatar.isSelected() ? null : avatar);
            }
        });
    }

    private static final class TileViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mAvatar;
        private final View mSelected;
        /**
         * Glide target of the latest load into mAvatar, kept so the next bind can clear it; null
         * until the first bind.
         */
        private SimpleTarget<Bitmap> mTarget;

        public TileViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.avatar_image);
            mSelected= itemView.findViewById(R.id.avatar_selected);
        }
    }

}
