/*
 * Turns each TariffItemStatus row into one of three action widgets plus an optional note.
 * bindAction first hides the primary button, the secondary button and the label. When submitLabel
 * is non-empty, it then picks one widget by statusCode: 3 shows the label, 2, 6, 8 and 9 go
 * through bindButton to the secondary button, and any other code shows the primary button. The
 * note follows hint on its own, and its alignment depends on whether the label ended up visible,
 * so it is set last. Every widget that gets a click handler gets it through setClickAction.
 */
package app.detail.adapters

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.ViewModelBase as ListItemVM
import de.elralia.android.model.viewmodels.TariffItemStatus
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import app.tariff.TariffAdapter

/**
 * Binds TariffItemStatus rows. Clicks report kind and statusCode to listener, and when
 * listener is null clicks do nothing.
 */
internal class TariffActionDelegate(private val context: Context, private val listener: TariffAdapter.Companion.OptionSelectListener?) : AdapterDelegate<List<ListItemVM>>() {
    override fun isForViewType(items: List<ListItemVM>, position: Int): Boolean = isActionItem(
            items, position)

    override fun onBindViewHolder(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) =
            bindAction(items, position, holder, payloads)

    /**
     * The parent is passed only for layout params; attachToRoot is false because RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_tariff_action, parent, false)

        return TariffActionHolder(view)
    }

    private fun isActionItem(items: List<ListItemVM>, position: Int) = items[position] is TariffItemStatus

    private fun bindAction(items: List<ListItemVM>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // Both casts rely on the adapter routing only rows that passed isActionItem to this
        // delegate, with a holder made by onCreateViewHolder; anything else throws
        // ClassCastException.
        val actionHolder = holder as TariffActionHolder
        val statusItem = items[position] as TariffItemStatus

        // Hide widgets.
        actionHolder.primaryButton.visibility = View.GONE
        // Holders are reused, so without this reset a widget shown for an earlier row would stay
        // visible next to the one chosen below.
        actionHolder.secondaryButton.visibility = View.GONE
        actionHolder.label.visibility = View.GONE

        // With a null or empty submitLabel none of the three widgets is shown, and only the note
        // can appear.
        if (!TextUtils.isEmpty(statusItem.submitLabel)) {
            when (statusItem.statusCode) {
                // Status 3 shows the label in the button_red_stroke colour with the submit text,
                // marks it disabled and still attaches the click handler.
                3 -> {
                    actionHolder.label.visibility = View.VISIBLE
                    actionHolder.label.isEnabled = false
                    actionHolder.label.setTextColor(ContextCompat.getColor(context, R.color.button_red_stroke))
                    actionHolder.label.setFormattedText(statusItem.submitLabel)

                    setClickAction(actionHolder.label, statusItem)
                }

                // Codes 2 and 6 show only the secondary button, enabled, with the submit text or a
                // progress state.
                2, 6 -> bindButton(actionHolder, statusItem)

                8 -> {
                    bindButton(actionHolder, statusItem)

                    // Inside this branch statusCode is 8, so the expression is false, and the
                    // secondary button that bindButton just enabled ends up disabled.
                    actionHolder.secondaryButton.isEnabled = statusItem.statusCode != 3 &&
                            statusItem.statusCode != 8
                }

                9 -> bindButton(actionHolder, statusItem)

                else -> {
                    // Example: statusCode 7 lands here and gives false, so the primary button is
                    // shown but disabled; codes such as 1 or 4 give true.
                    actionHolder.primaryButton.isEnabled = statusItem.statusCode != 7

                    // While active, the button shows progress instead of text, and no new click
                    // handler is attached on this bind.
                    if (statusItem.active) {
                        actionHolder.primaryButton.showProgress()
                    } else {
                        actionHolder.primaryButton.hideProgress()
                        actionHolder.primaryButton.setButtonText(statusItem.submitLabel)

                        // btn is nullable; when it is null, no click handler is set.
                        actionHolder.primaryButton.btn?.let {
                            setClickAction(it, statusItem)
                        }
                    }

                    actionHolder.primaryButton.visibility = View.VISIBLE
                }
            }
        }

        if (!TextUtils.isEmpty(statusItem.hint)) {
            actionHolder.note.text = statusItem.hint
            actionHolder.note.visibility = View.VISIBLE

            // This must run after the when block, because only status 3 makes the label visible;
            // the note is then aligned to the start under the label, and centred in every other
            // case.
            if (actionHolder.label.visibility == View.VISIBLE) {
                actionHolder.note.gravity = Gravity.START
            } else {
                actionHolder.note.gravity = Gravity.CENTER_HORIZONTAL
            }
        } else {
            actionHolder.note.visibility = View.GONE
        }
    }

    /**
     * The listener is read when the click happens, and it receives the kind and statusCode of the
     * item bound at the time the handler was set.
     */
    private fun setClickAction(view: View, viewModel: TariffItemStatus) = view.setOnClickListener {
        listener?.onOptionSelected(viewModel.kind, viewModel.statusCode)
    }

    /**
     * This enables the secondary button before the caller's own adjustments, so case 8 can turn it
     * off again afterwards.
     */
    private fun bindButton(actionHolder: TariffActionHolder, statusItem: TariffItemStatus) {
        actionHolder.secondaryButton.visibility = View.VISIBLE
        actionHolder.secondaryButton.isEnabled = true

        if (statusItem.active) {
            actionHolder.secondaryButton.showProgress()
        } else {
            actionHolder.secondaryButton.hideProgress()
            actionHolder.secondaryButton.setButtonText(statusItem.submitLabel)

            actionHolder.secondaryButton.btn?.let {
                setClickAction(it, statusItem)
            }
        }
    }

    /**
     * The four views are looked up once when the holder is created; the note is not part of the
     * initial reset in bindAction, but both hint branches set its visibility.
     */
    inner class TariffActionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val primaryButton: CustomProgressButton = itemView.findViewById(R.id.actionButton)
        val secondaryButton: CustomProgressButton = itemView.findViewById(R.id.actionButton2)
        val label: CustomTextView = itemView.findViewById(R.id.actionLabel)
        val note: CustomTextView = itemView.findViewById(R.id.actionNote)
    }
}
