/*
 * Fills a three-part info row from TariffConditionViewModel. The title always gets durationText.
 * Subtitle and value appear as a pair only when realizationDateText is non-empty. Note and caption
 * appear as a pair only when dismissalDateText is non-empty. Every visibility is set explicitly on
 * each bind, so reused holders carry nothing over from an earlier row.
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
import de.elralia.android.model.viewmodels.TariffConditionViewModel
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Renders TariffConditionViewModel rows in the tariff detail list. The adapter picks this delegate
 * through isForViewType.
 */
class TariffChangeInfoDelegate(private val context: Context) : AdapterDelegate<List<ListItemVM>>() {
    override fun isForViewType(items: List<ListItemVM>, position: Int): Boolean =
        isChangeInfoItem(items, position)

    override fun onBindViewHolder(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) =
        bindChangeInfo(items, position, holder, payloads)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_tariff_info_change, parent, false)

        return TariffChangeInfoHolder(view)
    }

    private fun isChangeInfoItem(items: List<ListItemVM>, position: Int) = items[position] is TariffConditionViewModel

    /**
     * The cast to TariffChangeInfoHolder assumes the view came from onCreateViewHolder; any other
     * holder throws ClassCastException.
     */
    private fun bindChangeInfo(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val infoHolder = holder as TariffChangeInfoHolder
        val infoItem = items[position] as TariffConditionViewModel

        infoHolder.title.setFormattedText(infoItem.durationText)

        if (!TextUtils.isEmpty(infoItem.realizationDateText)) {
            infoHolder.subtitle.setFormattedText(infoItem.realizationDateText)
            // value shows typeText, but it appears only when a realization date exists; typeText
            // itself is never checked for emptiness.
            infoHolder.value.setFormattedText(infoItem.typeText)

            infoHolder.subtitle.visibility = View.VISIBLE
            infoHolder.value.visibility = View.VISIBLE
        } else {
            infoHolder.subtitle.visibility = View.GONE
            infoHolder.value.visibility = View.GONE
        }

        // Only note gets text here; caption keeps whatever text the layout gives it and only
        // follows the note's visibility.
        if (!TextUtils.isEmpty(infoItem.dismissalDateText)) {
            infoHolder.note.setFormattedText(infoItem.dismissalDateText)

            infoHolder.note.visibility = View.VISIBLE
            infoHolder.caption.visibility = View.VISIBLE
        } else {
            infoHolder.note.visibility = View.GONE
            infoHolder.caption.visibility = View.GONE
        }
    }

    inner class TariffChangeInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: CustomTextView = itemView.findViewById(R.id.title)
        val subtitle: CustomTextView = itemView.findViewById(R.id.subtitle)
        val note: CustomTextView = itemView.findViewById(R.id.note)
        val caption: CustomTextView = itemView.findViewById(R.id.caption)
        val value: CustomTextView = itemView.findViewById(R.id.value)
    }
}
