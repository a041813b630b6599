/*
 * Renders LabeledChoice items as text rows, with the label as title and the value as content.
 * isForViewType claims every LabeledChoice, onCreateViewHolder inflates a TextViewHolder, and
 * onBindViewHolder forwards to bindItems. The clickable container is shown only for selected
 * choices. A tap on it goes through the companion onRowClick, which passes the choice to the
 * PageCallback's onSimProviderRecognized.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.LabeledChoice
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import app.tariff.ItemAdapter

/**
 * A null listener means container taps are ignored.
 */
class ProfileTextRowDelegate constructor(
    private val listener: ItemAdapter.PageCallback?
) : ProfileActionDelegate() {

    class TextViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.text_title)
        val text: CustomTextView = v.findViewById(R.id.text_content)
        val container: View = v.findViewById(R.id.container)
    }

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return isTextRow(items, position)
    }

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payLoads: MutableList<Any>) {
        bindItems(items, position, holder, payLoads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_row_text, parent, false)
        return TextViewHolder(view)
    }

    @Suppress("UNUSED_PARAMETER")
    fun bindItems(items: List<*>, position: Int, holder: RecyclerView.ViewHolder, payLoads: List<*>) {
        val vh = holder as TextViewHolder
        // The casts assume a holder from onCreateViewHolder and an item accepted by isTextRow;
        // otherwise they throw ClassCastException.
        val row = items[position] as LabeledChoice

        vh.text.supportsHTML = false

        // A null or empty value hides the title, text and container, leaving the row with no
        // visible tap target.
        if (TextUtils.isEmpty(row.value)) {
            vh.title.visibility = View.GONE
            vh.text.visibility = View.GONE
            vh.container.visibility = View.GONE
        } else {
            vh.title.visibility = if (TextUtils.isEmpty(row.label)) View.GONE else View.VISIBLE
            vh.text.visibility = View.VISIBLE
            // The container, the only clickable part, appears only when the choice is selected;
            // unselected rows still get the listener below but show no container.
            vh.container.visibility = if (row.selected) View.VISIBLE else View.GONE

            vh.title.text = row.label
            vh.text.text = row.value

            // Without a title the content drops its start margin
            if (vh.title.visibility == View.GONE) {
                val layoutParams = vh.text.layoutParams as RelativeLayout.LayoutParams
                layoutParams.marginStart = 0
                vh.text.layoutParams = layoutParams
            }

            // The listener is replaced on each bind, so a recycled holder passes the current row
            // rather than the one it first showed.
            vh.container.setOnClickListener { view -> onRowClick(this, row, view) }
        }
    }

    fun isTextRow(items: List<*>, position: Int): Boolean {
        return items[position] is LabeledChoice
    }

    companion object {
        fun onRowClick(delegate: ProfileTextRowDelegate, row: LabeledChoice, view: View) {
            if (delegate.listener != null) {
                // The LabeledChoice itself is forwarded; the tapped view is not used.
                delegate.listener.onSimProviderRecognized(row)
            }
        }
    }
}
