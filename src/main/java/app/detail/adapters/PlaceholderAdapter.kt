/*
 * Inflates a fixed placeholder layout for its rows and binds nothing, so a recycled holder is
 * shown exactly as it was inflated.
 */
package app.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.IntValueThirdViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Claims every IntValueThirdViewModel row and shows the static placeholder layout. Null entries
 * are never matched.
 */
class PlaceholderAdapter(val context: Context) : AdapterDelegate<List<ViewModelBase?>>() {

    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean {
        return isPlaceholderItem(items, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so that the layout params from the XML apply.
        return PlaceholderViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_placeholder, viewGroup, false))
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase?>,
        position: Int,
        viewHolder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindPlaceholderItem(items, position, viewHolder, payloads)
    }


    /**
     * Holds only the inflated view; no child views are looked up or stored.
     */
    inner class PlaceholderViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    private fun isPlaceholderItem(items: List<ViewModelBase?>, position: Int): Boolean {
        return items[position] is IntValueThirdViewModel
    }

    /**
     * The body is empty, so the row shows only what the inflated layout contains, whatever the
     * view model or payloads hold.
     */
    private fun bindPlaceholderItem(
        items: List<ViewModelBase?>,
        position: Int,
        viewholder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
    }
}
