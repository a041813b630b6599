package app.ui.consent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.viewmodels.EntryItem
import de.elralia.android.ui.view.text.CustomSwitch
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Shows an EntryItem row with a switch. checkedChangeListener may be null; when set, it runs after
 * the item has been updated and tracked.
 */
class GdprSwitchDelegate(private val checkedChangeListener: CompoundButton.OnCheckedChangeListener?) : AdapterDelegate<List<Any>>() {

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
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_gdpr_switch, parent, false)
        return SwitchViewHolder(view)
    }

    /**
     * Returns true if the given items list is the appropriate data set for the given position.
     *
     * @param items    object containing the items data set
     * @param position current position
     * @return true if this is the correct data set for the position
     */
    fun isForItem(items: List<*>, position: Int): Boolean {
        return items[position] is EntryItem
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
        val vh = (holder as SwitchViewHolder)
        val item = (items[position] as EntryItem)
        vh.titleView.setFormattedText(item.title)
        vh.descriptionView.setFormattedText(item.subtitle)
        vh.descriptionView.enableLinkMovement()
        vh.valueView.setFormattedText(item.note)
        // The old listener is cleared before isChecked is set. Otherwise, on a recycled holder,
        // setting the state in code would fire the previous item's listener and overwrite that
        // item's enabled value.
        vh.switchView.setOnCheckedChangeListener(null)
        // A null enabled means a fixed consent. It is shown switched on, locked, and has no
        // listener.
        if (item.enabled != null) {
            vh.switchView.isChecked = (item.enabled == true)
            vh.switchView.isEnabled = true
            vh.switchView.setOnCheckedChangeListener { buttonView, on ->
                item.enabled = on
                // The tag carries the item, so checkedChangeListener can tell from buttonView
                // which entry changed.
                vh.switchView.tag = item
                // Id 1 is tracked as "analysis"; every other id is tracked as "marketing".
                val analyticsItem = if (item.id == 1) "analysis" else "marketing"
                // report switching on; item 2 is reported either way
                if (on || item.id == 2) {
                    TrackingManager.getInstance(buttonView.context)
                            .trackToggle(analyticsItem, true, "cookie permissions")
                }
                // Called after item.enabled has been set, so the listener sees the new state.
                checkedChangeListener?.onCheckedChanged(buttonView, on)
            }
        } else {
            vh.switchView.isChecked = true
            vh.switchView.isEnabled = false
            vh.switchView.setOnCheckedChangeListener(null)
        }
    }

    class SwitchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<CustomTextView>(R.id.gdpr_switch_item_title)
        val descriptionView = view.findViewById<CustomTextView>(R.id.gdpr_switch_item_desc)
        val valueView = view.findViewById<CustomTextView>(R.id.gdpr_switch_item_value)
        val switchView = view.findViewById<CustomSwitch>(R.id.gdpr_switch_item_toggle)
    }
}
