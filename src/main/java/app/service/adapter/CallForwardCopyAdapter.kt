/*
 * Shows plain call-forwarding copy rows: the delegate claims items that are
 * ServiceCallForwardCopyVM, inflates item_call_forward_copy and writes the item's text into a
 * single TextView.
 */
package app.service.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import tariff.ListItem
import tariff.ServiceCallForwardCopyVM
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class CallForwardCopyAdapter : AdapterDelegate<List<ListItem>>() {

    override fun isForViewType(items: List<ListItem>, position: Int): Boolean {
        return isCopyItem(items, position)
    }

    fun isCopyItem(items: List<ListItem>, position: Int): Boolean {
        return items[position] is ServiceCallForwardCopyVM
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_call_forward_copy, parent, false)
        return CallForwardCopyViewHolder(view)
    }

    override fun onBindViewHolder(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindCopy(items, position, holder, payloads)
    }

    fun bindCopy(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The casts rely on isForViewType having matched this position. Payloads are ignored and
        // each bind overwrites the text, so recycled rows show no stale content.
        val copyHolder = holder as CallForwardCopyViewHolder
        val copy = items[position] as ServiceCallForwardCopyVM
        copyHolder.copyText.text = copy.text
    }

    class CallForwardCopyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Resolved once per holder; the id must exist in the inflated layout.
         */
        val copyText: TextView = itemView.findViewById(R.id.callforw_copy_text)
    }
}
