/*
 * Supplies one AdapterDelegates delegate that claims list positions holding a PhoneVM, inflates
 * the phone row and makes a tap open the dialer. The delegate manager asks isForViewType first,
 * then calls onCreateViewHolder and onBindViewHolder, which cast the untyped list to ListItem and
 * forward to matchesItem and bindItem; those casts hold because binding only follows a successful
 * match.
 */
package app.service.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import tariff.ListItem
import tariff.PhoneVM

class PhoneLinkAdapter(val context: Context) : AdapterDelegate<List<Any>>() {

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return matchesItem(items as List<ListItem>, position)
    }

    override fun onBindViewHolder(
        items: List<Any>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindItem(items as List<ListItem>, position, holder, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PhoneViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.service_phone_layout, parent, false))
    }

    fun matchesItem(items: List<ListItem>, position: Int): Boolean = items[position] is PhoneVM

    fun bindItem(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val phoneViewHolder = holder as PhoneViewHolder
        // The number dialed is read from the row's text at click time, so whatever the text view
        // shows then becomes the URI, e.g. 0301234 gives tel:0301234.
        phoneViewHolder.itemView.setOnClickListener {
            // Open the actual phone dialer with the phone number
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneViewHolder.text.text))
            // When no installed app handles ACTION_DIAL the tap does nothing, instead of
            // startActivity throwing ActivityNotFoundException.
            if (dialIntent.resolveActivity(context.packageManager) != null)
                phoneViewHolder.itemView.context.startActivity(dialIntent)
        }
    }

    /**
     * Class as ViewHolder
     */
    class PhoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: CustomTextView = itemView.findViewById(R.id.phone_number)
    }
}
