/*
 * Shows each TextBlockViewModel as an option group header with a title, an optional description
 * and a divider. onCreateViewHolder inflates item_tariff_option_group and caches the three views.
 * onBindViewHolder sets the texts and resets every visibility on each bind, because holders are
 * reused across rows.
 */
package app.detail.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.TextBlockViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class TariffOptionGroupDelegate(private val context: Context) : AdapterDelegate<List<ViewModelBase>>() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is TextBlockViewModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        OptionGroupHolder(LayoutInflater.from(context).inflate(R.layout.item_tariff_option_group, parent, false))

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val item = items[position] as TextBlockViewModel
        (holder as OptionGroupHolder).run {
            titleView.setFormattedText(item.headline)
            descriptionView.setFormattedText(item.subline)
            // The description text is set even when it is empty and then hidden; a null or ""
            // subline collapses the view so it takes no space.
            descriptionView.visibility = if (TextUtils.isEmpty(item.subline)) View.GONE else View.VISIBLE

            // A flagged item drops its divider and an unflagged one shows it. Both branches are
            // needed so a reused holder does not keep the previous row's divider state.
            if (item.isFlag) {
                dividerView.visibility = View.GONE
            } else {
                dividerView.visibility = View.VISIBLE
            }
        }
    }

    inner class OptionGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: CustomTextView = itemView.findViewById(R.id.option_group_title)
        val descriptionView: CustomTextView = itemView.findViewById(R.id.description)
        val dividerView: View = itemView.findViewById(R.id.divider)
    }
}
