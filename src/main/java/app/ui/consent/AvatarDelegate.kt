/*
 * Renders ImageItem rows of a ViewModelBase list as avatars. Binding shows the selection container
 * only for selected items and loads the sized image URL as a bitmap through Glide into a target
 * owned by the view holder. Tapping the avatar flips the item's selection and reports it to the
 * optional listener.
 */
package app.ui.consent

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import de.elralia.android.R
import de.elralia.android.model.viewmodels.ImageItem
import de.elralia.android.model.viewmodels.ViewModelBase
import timber.log.Timber
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class AvatarDelegate(private val listener: AvatarClickListener?) : AdapterDelegate<List<ViewModelBase>>() {

    /**
     * Claims only positions that hold an ImageItem; this lets it sit among other delegates in the
     * same adapter.
     */
    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean = items[position] is ImageItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, parent, false)
        return AvatarViewHolder(view)
    }

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        holder as AvatarViewHolder
        val item = items[position] as ImageItem
        holder.container.visibility = if (item.isSelected) View.VISIBLE else View.GONE

        // The target is created once per holder, so a rebind loads into the same target and Glide
        // replaces that target's earlier request; DATA caches the fetched source bytes on disk.
        Glide.with(holder.avatarImage.context).asBitmap().load(item.getSizedImageUrl()).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(holder.imageTarget)
        holder.avatarImage.setOnClickListener {
            item.isSelected = !item.isSelected
            // The position is the one captured at bind time; the item is passed when it became
            // selected and null when it was deselected.
            listener?.onAvatarClick(position, if (item.isSelected) item else null)
        }
    }

    class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val avatarImage: ImageView = view.findViewById(R.id.ivAvatar)
        val container: View = view.findViewById(R.id.flContainer)
        val imageTarget = AvatarImageTarget(this)
    }

    class AvatarImageTarget(private val holder: AvatarViewHolder) : CustomTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            showBitmap(resource, transition)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            Timber.d("onLoadFailed")
        }

        /**
         * Glide calls this when the bitmap may be recycled, so the view drops it and shows the
         * placeholder, which can be null.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            holder.avatarImage.setImageDrawable(placeholder)
        }

        private fun showBitmap(resource: Bitmap, transition: Transition<in Bitmap>?) {
            try {
                holder.avatarImage.setImageBitmap(resource)
            } catch (ex: Exception) {
                Timber.e(ex, "Error while saving banner image.")
            }
        }
    }

    interface AvatarClickListener {

        /**
         * A null item means the avatar at that position was just deselected.
         */
        fun onAvatarClick(position: Int, item: ImageItem?)
    }
}
