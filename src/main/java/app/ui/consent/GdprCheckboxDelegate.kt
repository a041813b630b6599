/*
 * Shows SelectableItem rows as a checkbox with a label and an optional description. The bound item
 * is kept in the checkbox tag, so one click handler installed when the holder is created always
 * updates whichever item is currently bound. Links in the label are handled by the delegate
 * itself: only JavaScript consent links are passed on to linkListener, together with the chosen
 * dialog name.
 */
package app.ui.consent

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.SelectableItem
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.TextViewClickMovement
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import java.util.Locale

class GdprCheckboxDelegate(private val checkListener: CustomCheckbox.CheckedChangeListener?,
                           private val linkListener: TextViewClickMovement.JavascriptCallback?) : AdapterDelegate<List<*>>(), TextViewClickMovement.LinkClickListener {

    override fun isForViewType(items: List<*>, position: Int): Boolean = items[position] is SelectableItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gdpr_checkbox, parent, false)
        return GdprCheckboxViewHolder(view)
    }

    override fun onBindViewHolder(items: List<*>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        holder as GdprCheckboxViewHolder
        val checkbox = items[position] as SelectableItem

        holder.checkbox.setLabelWithListener(checkbox.label, this)
        // Holders are recycled, so the click handler in init reads the item from this tag rather
        // than capturing it.
        holder.checkbox.tag = checkbox
        holder.checkbox.setChecked(checkbox.selected)
        holder.label.setFormattedText(checkbox.description)
        // TextUtils.isEmpty is true for null or empty; INVISIBLE keeps the row height stable.
        holder.label.visibility = if (TextUtils.isEmpty(checkbox.description)) View.INVISIBLE else View.VISIBLE
    }

    override fun onLinkClick(url: String?, linkText: String?, linkType: TextViewClickMovement.LinkType?) {
        // Links of any other type are ignored.
        if (linkType == TextViewClickMovement.LinkType.JAVASCRIPT_CONSENT_TYPE) {
            // The part before the first "_" selects the dialog; anything but "BEW" means "DAT"
            var dialogName = url.orEmpty().split("_")[0]
            // For example, "bew_info" gives "bew", which upper-cases to "BEW", while "privacy_x"
            // gives "DAT".
            dialogName = if (dialogName.uppercase(Locale.getDefault()) == "BEW") "BEW" else "DAT"
            // A null url is forwarded as an empty string.
            linkListener?.onCallWithArgs(url.orEmpty(), dialogName)
        }
    }

    /**
     * Declared inner so that the click handler can reach checkListener.
     */
    inner class GdprCheckboxViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val checkbox: CustomCheckbox = view.findViewById(R.id.ccbPrivacyItem)
        val label: CustomTextView = view.findViewById(R.id.ctvDescription)

        init {
            checkbox.setOnClickListener {
                val selectableItem = checkbox.tag as SelectableItem
                // The view is toggled first and the item then copies the view's state, so the two
                // cannot disagree.
                checkbox.setChecked(!checkbox.isChecked())
                selectableItem.selected = checkbox.isChecked()
                checkListener?.onCheckedChanged(checkbox, checkbox.state)
            }
        }
    }
}
