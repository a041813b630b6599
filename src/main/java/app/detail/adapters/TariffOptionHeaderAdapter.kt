/*
 * Shows a headline row with an optional subline on a white background. The delegate matches
 * HeadlineSublineViewModel entries, inflates recycler_item_header and caches its title and
 * subtitle views in HeaderViewHolder. On each bind, bindHeaderItem copies the texts into those
 * views.
 */
package app.detail.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.HeadlineSublineViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Delegate for HeadlineSublineViewModel rows. A null entry never matches here, because `is` is false
 * for null.
 */
class TariffOptionHeaderAdapter(val context: Context) : AdapterDelegate<List<ViewModelBase?>>() {

    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean {
        return isHeaderItem(items, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_header, viewGroup, false))
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase?>,
        position: Int,
        viewHolder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindHeaderItem(items, position, viewHolder, payloads)
    }

    private fun isHeaderItem(items: List<ViewModelBase?>, position: Int): Boolean {
        return items[position] is HeadlineSublineViewModel
    }

    private fun bindHeaderItem(
        items: List<ViewModelBase?>,
        position: Int,
        viewholder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        val vm = items[position] as HeadlineSublineViewModel
        val holder = viewholder as HeaderViewHolder
        holder.titleView.setFormattedText(vm.headline)
        // TextUtils.isEmpty treats both null and "" as empty. Visibility is set in both branches
        // because a recycled holder may still carry the state of its previous row. GONE also
        // removes the subtitle's space from the layout.
        if (TextUtils.isEmpty(vm.subline)) {
            holder.subtitleView.visibility = View.GONE
        } else {
            holder.subtitleView.setFormattedText(vm.subline)
            holder.subtitleView.visibility = View.VISIBLE
        }

        // visual
        val itemView = holder.itemView
        // The background is reapplied on every bind and does not depend on the view model.
        itemView.setBackgroundResource(R.drawable.shape_white)
    }

    /**
     * This is an inner class; both views are found once, when the holder is created.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: CustomTextView = itemView.findViewById(R.id.header_title)
        val subtitleView: CustomTextView = itemView.findViewById(R.id.header_subtitle)
    }
}
