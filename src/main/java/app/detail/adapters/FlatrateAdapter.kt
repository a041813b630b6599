/*
 * Renders FlatrateItem entries of a shared list of view models as title/value rows. The delegate
 * manager asks isForViewType which row type each position holds, then calls onCreateViewHolder to
 * inflate recycler_item_row and look up its two text views once. After that it calls
 * onBindViewHolder to fill them for each position. Apart from the context used for inflating, the
 * adapter keeps no state of its own.
 */
package app.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.FlatrateItem
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Delegate for FlatrateItem rows, shown as a two-column row with the type text as title and the
 * target text as value.
 */
class FlatrateAdapter(val context: Context) : AdapterDelegate<List<ViewModelBase?>>() {

    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean {
        return isFlatrateItem(items, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return FlatrateViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_row, viewGroup, false))
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase?>,
        position: Int,
        viewHolder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindFlatrateItem(items, position, viewHolder, payloads)
    }


    inner class FlatrateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: CustomTextView = itemView.findViewById(R.id.title)
        val valueView: CustomTextView = itemView.findViewById(R.id.value)
    }
    private fun isFlatrateItem(items: List<ViewModelBase?>, position: Int): Boolean {
        return items[position] is FlatrateItem
    }

    private fun bindFlatrateItem(
        items: List<ViewModelBase?>,
        position: Int,
        viewholder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        // Both casts hold only because this delegate is bound just for positions where
        // isForViewType found a FlatrateItem. Payloads are ignored, so every bind rewrites both
        // texts.
        val holder = viewholder as FlatrateViewHolder
        val item = items[position] as FlatrateItem

        holder.titleView.setFormattedText(item.typeText)
        holder.valueView.setFormattedText(item.targetText)
    }
}
