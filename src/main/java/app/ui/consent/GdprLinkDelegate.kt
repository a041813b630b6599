package app.ui.consent

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.NameValuePair
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Shows a NameValuePair row: its name is the visible text, and its value is parsed as a URI and
 * opened on tap.
 */
class GdprLinkDelegate : AdapterDelegate<List<Any>>() {

    /** {@inheritDoc} */
    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        // Assumes the adapter's items are a List; any other type throws ClassCastException here.
        return isForItem(items as List<*>, position)
    }

    /** {@inheritDoc} */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindItem(items as List<*>, position, holder, payloads)
    }

    /** {@inheritDoc} */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_gdpr_text, parent, false)
        return LinkViewHolder(view)
    }

    /**
     * Returns true if the given items list is the appropriate data set for the given position.
     *
     * @param items    object containing the items data set
     * @param position current position
     * @return true if this is the correct data set for the position
     */
    fun isForItem(items: List<*>, position: Int): Boolean {
        return items[position] is NameValuePair
    }

    /**
     * Binds the item data to the view holder.
     *
     * @param items    object containing the items data set
     * @param position current position
     * @param holder   view holder
     * @param payloads payloads
     */
    fun bindItem(items: List<*>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<*>) {
        val vh = (holder as LinkViewHolder)
        val item = items[position]
        vh.textView.setFormattedText((item as NameValuePair).name)
        // The listener captures this bind's item. Each rebind replaces it, so a recycled holder
        // opens only the current item's value.
        vh.textView.setOnClickListener { view ->
            val context = view.context
            // The URI opens first. Tracking below is skipped when the text view has no context.
            UiHelpers.openUri(context, Uri.parse(item.value))
            val map = HashMap<String, String>()
            map["o.ButtonLocation"] = "account:settings:data privacy statement"
            if (vh.textView.context != null) {
                TrackingManager.getInstance(holder.textView.context).trackButtonClickWithData("document:data protection information", map)
            }
        }
    }

    class LinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView = view.findViewById<CustomTextView>(R.id.gdpr_text_content)
    }
}
