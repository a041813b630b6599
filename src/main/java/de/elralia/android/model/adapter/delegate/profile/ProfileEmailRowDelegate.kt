/*
 * Renders LabelEntry items as email rows in a RecyclerView list. isForViewType claims every
 * LabelEntry, onCreateViewHolder inflates the row into an EmailViewHolder, and onBindViewHolder
 * hands off to bindItems. bindItems sets the texts and visibilities, and when the entry has a hint
 * it adds a status line with an icon. Hints other than "successful" also reveal the progress
 * button, whose click goes through the companion onButtonClick to the listener given to the
 * constructor.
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
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.LabelEntry
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView

/**
 * A null clickListener makes the button inert: onButtonClick then neither shows progress nor tags
 * the button.
 */
class ProfileEmailRowDelegate constructor(
    private val clickListener: View.OnClickListener?
) : ProfileActionDelegate() {

    class EmailViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.text_title)
        val email: CustomTextView = v.findViewById(R.id.text_content)
        val status: TextView = v.findViewById(R.id.tv_status)
        val button: CustomProgressButton = v.findViewById(R.id.pb)
    }

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return isEmailRow(items, position)
    }

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payLoads: MutableList<Any>) {
        bindItems(items, position, holder, payLoads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_row_email, parent, false)
        return EmailViewHolder(view)
    }

    @Suppress("UNUSED_PARAMETER")
    fun bindItems(items: List<*>, position: Int, holder: RecyclerView.ViewHolder, payLoads: List<*>) {
        // Both casts are unchecked, so the holder must come from onCreateViewHolder and the item
        // must be a LabelEntry, as isForViewType ensures; anything else throws ClassCastException.
        val vh = holder as EmailViewHolder
        val row = items[position] as LabelEntry

        vh.email.supportsHTML = false

        // A null or empty label hides every child, including the status and button, even if a hint
        // is set.
        if (TextUtils.isEmpty(row.label)) {
            vh.title.visibility = View.GONE
            vh.email.visibility = View.GONE
            vh.status.visibility = View.GONE
            vh.button.visibility = View.GONE
        } else {
            vh.title.visibility = if (TextUtils.isEmpty(row.key)) View.GONE else View.VISIBLE
            vh.email.visibility = View.VISIBLE
            // Status and button are reset to GONE on each bind because holders are recycled, so a
            // warning from an earlier row cannot linger.
            vh.status.visibility = View.GONE
            vh.button.visibility = View.GONE

            if (row.hint != null) {
                // The hint is appended directly to the resource text, and the joined string is
                // passed to WordingManager.
                val statusText = vh.status.context.getString(R.string.email_change_request_status_text) + row.hint
                vh.status.text = WordingManager.getInstance().getText(statusText)
                vh.status.visibility = View.VISIBLE

                // Any status other than "successful" shows a warning and the button
                val iconId = when (row.hint) {
                    "successful" -> R.drawable.check_circle_green
                    else -> {
                        vh.button.visibility = View.VISIBLE
                        R.drawable.warning
                    }
                }
                vh.status.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0)
            }

            vh.title.text = row.key
            vh.email.text = row.label

            // The button is re-enabled and given a fresh listener on every bind, so a recycled
            // holder reports the row it now shows; btn is nullable, and both calls are skipped
            // when it is null.
            vh.button.btn?.isEnabled = true
            vh.button.btn?.setOnClickListener { view -> onButtonClick(this, vh, row, view) }

            // Without a title the content drops its start margin
            if (vh.title.visibility == View.GONE) {
                val layoutParams = vh.email.layoutParams as RelativeLayout.LayoutParams
                layoutParams.marginStart = 0
                vh.email.layoutParams = layoutParams
            }
        }
    }

    fun isEmailRow(items: List<*>, position: Int): Boolean {
        return items[position] is LabelEntry
    }

    companion object {
        /**
         * The progress is shown and the row is stored in the button's tag before onClick, so the
         * listener can read the LabelEntry from the view it receives. That view is the holder's
         * button, not the clicked view parameter.
         */
        fun onButtonClick(delegate: ProfileEmailRowDelegate, holder: EmailViewHolder, row: LabelEntry, view: View) {
            if (delegate.clickListener != null) {
                holder.button.showProgress()
                holder.button.tag = row
                delegate.clickListener.onClick(holder.button)
            }
        }
    }
}
