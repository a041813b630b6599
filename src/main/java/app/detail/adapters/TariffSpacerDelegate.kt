/*
 * Gives PlaceholderModel rows a fixed view from item_tariff_spacer. Binding changes nothing, so
 * every spacer looks exactly as its layout defines it.
 */
package app.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.ViewModelBase as ListItemVM
import de.elralia.android.model.viewmodels.PlaceholderModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

internal class TariffSpacerDelegate(private val context: Context) : AdapterDelegate<List<ListItemVM>>() {
    override fun isForViewType(items: List<ListItemVM>, position: Int): Boolean = isSpacerItem(
        items, position)

    override fun onBindViewHolder(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) =
            bindSpacer(items, position, holder, payloads)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_tariff_spacer, parent, false)

        return TariffSpacerHolder(view)
    }

    /**
     * Any PlaceholderModel in the list matches, whatever its contents, because only its type is
     * checked.
     */
    private fun isSpacerItem(items: List<ListItemVM>, position: Int) = items[position] is PlaceholderModel

    private fun bindSpacer(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // Spacer items need no binding.
    }

    /**
     * The holder keeps no view references, since there is nothing to bind.
     */
    inner class TariffSpacerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
