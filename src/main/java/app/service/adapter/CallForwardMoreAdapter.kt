/*
 * Renders a single-text "more" row for call forwarding whose text opens ServiceFragment. Each bind
 * builds a Bundle with a fixed topic id and SUB_CONTENT value of 4, independent of the item's
 * fields. The click listener on the text view passes that Bundle to NavigationManager.
 */
package app.service.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.ui.fragment.service.ServiceFragment
import tariff.ListItem
import tariff.ServiceCallForwardMoreVM
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class CallForwardMoreAdapter : AdapterDelegate<List<ListItem>>() {

    override fun isForViewType(items: List<ListItem>, position: Int): Boolean {
        return isMoreItem(items, position)
    }

    fun isMoreItem(items: List<ListItem>, position: Int): Boolean {
        return items[position] is ServiceCallForwardMoreVM
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_call_forward_more, parent, false)
        return CallForwardMoreViewHolder(view)
    }

    override fun onBindViewHolder(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindMore(items, position, holder, payloads)
    }

    fun bindMore(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val moreHolder = holder as CallForwardMoreViewHolder
        // The casts rely on isForViewType having matched; only the item's text is read from it.
        val more = items[position] as ServiceCallForwardMoreVM

        // A new Bundle per bind keeps rows from sharing one mutable Bundle, yet every row of this
        // type navigates to the same topic.
        val bundle = Bundle()
        bundle.putString("topicId", "rufumleitung")
        bundle.putInt("SUB_CONTENT", 4)

        moreHolder.moreText.text = more.text
        // Only the text view is clickable, not the whole row, and rebinding replaces the listener.
        moreHolder.moreText.setOnClickListener { view -> openServiceWithParams(moreHolder, bundle, view) }
    }

    private fun openServiceWithParams(holder: CallForwardMoreViewHolder, params: Bundle, view: View) {
        NavigationManager.openFragment(holder.itemView.context, ServiceFragment::class.java, params, -1)
    }

    class CallForwardMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Resolved once per holder; the id must exist in item_call_forward_more.
         */
        val moreText: TextView = itemView.findViewById(R.id.callforw_more_text)
    }
}
