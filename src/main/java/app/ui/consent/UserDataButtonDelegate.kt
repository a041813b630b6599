package app.ui.consent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.StringValueVM
import de.elralia.android.ui.view.text.CustomTextButton
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Shows a StringValueVM as a button. Every row shares the one clickListener, so the listener
 * itself cannot tell which item was tapped.
 */
class UserDataButtonDelegate(private val clickListener: View.OnClickListener?) : AdapterDelegate<List<Any>>() {

    /** {@inheritDoc} */
    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return isForItem(items as List<*>, position)
    }

    /** {@inheritDoc} */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindItem(items as List<*>, position, holder, payloads)
    }

    /** {@inheritDoc} */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_button, parent, false)
        return ButtonViewHolder(view)
    }

    /**
     * Returns true if the given items list is the appropriate data set for the given position.
     *
     * @param items    object containing the items data set
     * @param position current position
     * @return true if this is the correct data set for the position
     */
    fun isForItem(items: List<*>, position: Int): Boolean {
        return items[position] is StringValueVM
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
        val item = items[position] as StringValueVM
        val vh = holder as ButtonViewHolder
        // The value gets an arrow suffix, e.g. "Export" becomes "Export >".
        vh.button.setArrowText(item.value + " >")
        // Set on every bind, so recycled holders always carry the current listener.
        vh.button.setOnClickListener(clickListener)
    }

    class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button = view.findViewById<CustomTextButton>(R.id.list_item_button_item)
    }
}
