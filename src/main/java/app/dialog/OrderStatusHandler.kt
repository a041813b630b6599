/*
 * Shows a dialog whose texts depend on an order status string. showStatusDialog first calls
 * updateStatusTexts to fill the title, subtitle, description and hint fields from string
 * resources, then passes them through WordingManager into a DialogBundle for DialogManager. Only
 * the "canceled" status sets a hint, which adds a secondary button and a listener that opens the
 * phone dialer. A null or unmatched status leaves the title null, so no dialog appears.
 */
package app.dialog

import de.elralia.android.model.singleton.DialogManager
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.singleton.DialogManager.OnDialogButtonClickListener

/**
 * Handler class that should guide users depending on the order status.
 */
public class OrderStatusHandler(
    private val context: Context,
    private val status: String?
) {

    /**
     * title, subtitle and hint stay null until updateStatusTexts assigns them, and a null title
     * stops showStatusDialog from showing anything.
     */
    private var title: String? = null
    private var subtitle: String? = null
    /**
     * Main button label, starting as the completed-status label; only the "canceled" branch
     * replaces it.
     */
    private var description = context.getString(R.string.order_status_completed_btn_main_headline)
    private var hint: String? = null

    fun showStatusDialog() {
        // Has to run before the checks below, because the fields are filled only here.
        updateStatusTexts()

        // Example: status "unknown" matches no branch in updateStatusTexts, so title stays null
        // and this block is skipped.
        if (!TextUtils.isEmpty(title)) {
            val wm = WordingManager.getInstance()
            val bundle = DialogBundle(
                headline = wm.getText(title),
                copy = wm.getText(subtitle),
                buttonMain = wm.getText(description)
            )
            // Stays null unless a hint exists, so the dialog is then shown without a click
            // listener.
            var listener: OnDialogButtonClickListener? = null

            if (!TextUtils.isEmpty(hint)) {
                bundle.buttonSecondary = wm.getText(hint)
                listener = object : OnDialogButtonClickListener {
                    override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}

                    override fun onButtonClick(activity: Activity, tag: String?, button: View) {
                        // Clicks on any button other than dialog_btn_second are ignored by dialPhone.
                        dialPhone(button.id)
                    }
                }
            }

            DialogManager.showDialog(context, bundle.toBundle(), listener)
        }
    }

    private fun updateStatusTexts() {
        // A null status skips the when entirely, leaving every text field at its initial value.
        status?.let {
            when (it) {
                "created" -> {
                    title = context.getString(R.string.order_status_created_headline)
                    subtitle = context.getString(R.string.order_status_created_copy)
                }

                "negotiation_concluded", "sent" -> {
                    title = context.getString(R.string.order_status_negotiation_default_headline)
                    subtitle = context.getString(R.string.order_status_negotiation_default_copy)
                }

                "negotiation_started" -> {
                    // Uses the negotiation headline together with the copy of the "created"
                    // status.
                    title = context.getString(R.string.order_status_negotiation_default_headline)
                    subtitle = context.getString(R.string.order_status_created_copy)
                }

                "negotiation_sent" -> {
                    title = context.getString(R.string.order_status_negotiation_default_headline)
                    subtitle = context.getString(R.string.order_status_negotiation_sent_copy)
                }

                "completed" -> {
                    title = context.getString(R.string.order_status_completed_headline)
                    subtitle = context.getString(R.string.order_status_completed_copy)
                }

                "canceled" -> {
                    // Besides headline and copy, this branch changes the main button label and
                    // sets the hint, which turns on the secondary button and dial listener in
                    // showStatusDialog.
                    description = context.getString(R.string.order_status_canceled_btn_main_headline)
                    hint = context.getString(R.string.order_status_canceled_btn_secondary_headline)
                    title = context.getString(R.string.order_status_canceled_headline)
                    subtitle = context.getString(R.string.order_status_canceled_copy)
                }

                "negotiation_error" -> {
                    title = context.getString(R.string.order_status_negotiation_default_headline)
                    subtitle = context.getString(R.string.order_status_negotiation_error_copy)
                }
            }
        }
    }

    private fun dialPhone(id: Int) {
        if (id == R.id.dialog_btn_second) {
            val intent = Intent(Intent.ACTION_DIAL)
            // The number comes from a string resource run through WordingManager.getText, the same
            // lookup the dialog texts use.
            val phoneNumber =
                WordingManager.getInstance().getText(context.getString(R.string.order_status_phone_number))

            intent.data = Uri.parse("tel:$phoneNumber")

            // resolveActivity returns null when no installed app handles ACTION_DIAL;
            // startActivity is then skipped instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

}
