/*
 * Shows each StringValueViewModel row as a single text view that is hidden when the text is empty.
 * onCreateViewHolder inflates item_tariff_option_detail and caches the view in OptionDetailHolder.
 * onBindViewHolder either fills and shows the view or collapses it.
 */
package app.detail.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.StringValueViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class TariffOptionDetailDelegate(private val context: Context) : AdapterDelegate<List<ViewModelBase>>() {

    /**
     * Claims StringValueViewModel entries; onBindViewHolder casts without checking again.
     */
    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is StringValueViewModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        OptionDetailHolder(LayoutInflater.from(context).inflate(R.layout.item_tariff_option_detail, parent, false))

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as OptionDetailHolder).run {
            val item = items[position] as StringValueViewModel

            // TextUtils.isEmpty is true for null as well as for "", so both collapse the row.
            // Visibility is set in both branches because holders are reused: a row hidden for an
            // empty text would otherwise stay GONE when it is next bound to "5 GB".
            if (!TextUtils.isEmpty(item.text)) {
                valueView.setFormattedText(item.text)
                valueView.visibility = View.VISIBLE
            } else {
                valueView.visibility = View.GONE
            }
        }
    }

    inner class OptionDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val valueView: CustomTextView = itemView.findViewById(R.id.value)
    }
}
