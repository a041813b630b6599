/*
 * Gives every IntValueFourthViewModel row the static separator layout; null entries never match
 * because `is` is false for null. Creating a holder inflates recycler_item_separator, and binding
 * does nothing, so all separator rows look the same.
 */
package app.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.IntValueFourthViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class SeparatorAdapter(val context: Context) : AdapterDelegate<List<ViewModelBase?>>() {

    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean {
        return isSeparatorItem(items, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return SeparatorViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_separator, viewGroup, false))
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase?>,
        position: Int,
        viewHolder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindSeparatorItem(items, position, viewHolder, payloads)
    }


    /**
     * Keeps only the inflated view; no child views are looked up.
     */
    inner class SeparatorViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    private fun isSeparatorItem(items: List<ViewModelBase?>, position: Int): Boolean {
        return items[position] is IntValueFourthViewModel
    }

    /**
     * The body is empty, so neither payloads nor the view model's contents have any effect on the
     * row.
     */
    private fun bindSeparatorItem(
        items: List<ViewModelBase?>,
        position: Int,
        viewholder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
    }
}
