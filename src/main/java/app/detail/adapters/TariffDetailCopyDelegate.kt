/*
 * Shows the text of a ValueModel row in one view, and turns on link handling only when there is
 * text to show. A null or empty text hides the view entirely, which is why visibility is set in
 * both branches.
 */
package app.detail.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.ViewModelBase as ListItemVM
import de.elralia.android.model.viewmodels.ValueModel
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Binds ValueModel rows as formatted text that may contain links.
 */
class TariffDetailCopyDelegate(private val context: Context) : AdapterDelegate<List<ListItemVM>>() {
    override fun isForViewType(items: List<ListItemVM>, position: Int): Boolean =
        isCopyItem(items, position)

    override fun onBindViewHolder(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) =
        bindCopy(items, position, holder, payloads)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_tariff_copy, parent, false)

        return TariffDetailCopyHolder(view)
    }

    private fun isCopyItem(items: List<ListItemVM>, position: Int) = items[position] is ValueModel

    private fun bindCopy(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val copyHolder = holder as TariffDetailCopyHolder
        val copyItem = items[position] as ValueModel

        if (!TextUtils.isEmpty(copyItem.text)) {
            copyHolder.text.setFormattedText(copyItem.text)
            copyHolder.text.visibility = View.VISIBLE

            // This is called on every bind that has text, so a reused holder has link handling on
            // whenever it is visible.
            copyHolder.text.enableLinkMovement()
        } else {
            copyHolder.text.visibility = View.GONE
        }
    }

    /**
     * The holder finds copyItemText once, at creation, and bindCopy reuses that reference on every
     * bind.
     */
    inner class TariffDetailCopyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: CustomTextView = itemView.findViewById(R.id.copyItemText)
    }
}
