/*
 * Claims every HeadlineSublineBasicViewModel row of a ViewModelBase list, inflates the header
 * layout for it and fills a holder that finds both text views once. The adapter asks isForViewType
 * before binding, so the bind step casts item and holder directly; a row of any other type
 * reaching it would throw a ClassCastException.
 */
package app.dashboard

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import de.elralia.android.R
import de.elralia.android.model.viewmodels.HeadlineSublineBasicViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView

/**
 * Headline row above a group of the Tariff tab's list (the matching tariffs), drawn from a
 * HeadlineSublineBasicViewModel; an empty subline is hidden.
 */
class HeaderDelegate(private val context: Context) : AdapterDelegate<List<ViewModelBase?>>() {

    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean =
        items[position] is HeadlineSublineBasicViewModel

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        HeaderHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_header, parent, false))

    override fun onBindViewHolder(items: List<ViewModelBase?>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val item = items[position] as HeadlineSublineBasicViewModel
        (holder as HeaderHolder).run {
            titleView.setFormattedText(item.headline)
            subtitleView.setFormattedText(item.subline)
            // Visibility is set on every bind because holders are recycled; TextUtils.isEmpty
            // treats null as empty, so a missing subline also collapses the line with GONE.
            subtitleView.visibility = if (TextUtils.isEmpty(item.subline)) View.GONE else View.VISIBLE
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: CustomTextView = itemView.findViewById(R.id.header_title)
        val subtitleView: CustomTextView = itemView.findViewById(R.id.header_subtitle)
    }
}
