/*
 * Shows LabelModel rows as a single formatted label. Unlike the other delegates, this one takes no
 * Context and inflates through the parent's inflate extension.
 */
package app.detail.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.ViewModelBase as ListItemVM
import de.elralia.android.model.viewmodels.LabelModel as TariffDetailInfoVM
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import app.view.inflate

internal class TariffDetailInfoDelegate : AdapterDelegate<List<ListItemVM>>() {
    override fun isForViewType(items: List<ListItemVM>, position: Int): Boolean = isInfoItem(
        items, position)

    override fun onBindViewHolder(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) =
            bindInfo(items, position, holder, payloads)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.item_tariff_info, false)

        return TariffDetailInfoHolder(view)
    }

    private fun isInfoItem(items: List<ListItemVM>, position: Int) = items[position] is TariffDetailInfoVM

    private fun bindInfo(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val infoHolder = holder as TariffDetailInfoHolder
        // The label is set unconditionally, with no emptiness check or visibility change, so an
        // empty label leaves an empty but visible row.
        val infoItem = items[position] as TariffDetailInfoVM

        infoHolder.info.setFormattedText(infoItem.label)
    }

    /**
     * info is looked up once per holder, so binding only has to set its text.
     */
    inner class TariffDetailInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val info: CustomTextView = itemView.findViewById(R.id.tariff_info)
    }
}
