package app.ui.consent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.StringHolderVM
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * The Class UserDataLinkDelegate is a simple adapter for data link view holders.
 */
class UserDataLinkDelegate(private val clickListener: View.OnClickListener?) : AdapterDelegate<List<Any>>() {

    /** {@inheritDoc}  */
    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return isForItem(items as List<*>, position)
    }

    /** {@inheritDoc}  */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindItem(items as List<*>, position, holder, payloads)
    }

    /** {@inheritDoc}  */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_userdata_link, parent, false)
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
        return items[position] is StringHolderVM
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
        // isForItem has already checked the type, so this safe cast normally succeeds. A null item
        // would still render, because the template prints "null >".
        val item = items[position] as? StringHolderVM
        val vh = (holder as LinkViewHolder)
        // For example, value "Download" is shown as "Download >".
        vh.textView.setFormattedText("${item?.value} >")
        // The same listener serves every row; the clicked view is the only thing that tells rows
        // apart.
        vh.textView.setOnClickListener(clickListener)
    }

    /**
     * The Class LinkViewHolder holds a reference to the link text view.
     */
    internal class LinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The id is looked up inside list_item_userdata_link.
         */
        val textView: CustomTextView = view.findViewById(R.id.gdpr_text_content)
    }
}
