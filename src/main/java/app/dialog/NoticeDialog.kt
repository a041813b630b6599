/*
 * Shows a fixed notice in a queued ElraliaDialog, with title, text, a details button and a close
 * button, all worded through WordingManager. Close only dismisses. Details opens
 * GenericWebviewFragment as a modal, with a toolbar title and URL from WordingManager, then
 * dismisses.
 */
package app.dialog

import de.elralia.android.model.singleton.DialogManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.GenericWebviewFragment
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.ui.view.ElraliaDialog

/**
 * cancellable is only forwarded to DialogManager.addDialogToQueue.
 */
class NoticeDialog(
    private val context: Context,
    private val cancellable: Boolean
) {

    private fun onCloseClicked(dialog: ElraliaDialog, v: View) {
        dialog.dismiss()
    }

    /**
     * Requires the constructor's context to be an AppCompatActivity, since the cast throws
     * otherwise. The fragment receives its title and URL under the bundle keys "FragmentToolbar"
     * and "WebViewUrl".
     */
    private fun onDetailsClicked(npsDialog: NoticeDialog, dialog: ElraliaDialog, v: View) {
        val bundle = Bundle()
        val wordingManager = WordingManager.getInstance()
        bundle.putString("FragmentToolbar", wordingManager.getText(context.getString(R.string.nps_info_title)))
        bundle.putString("WebViewUrl", wordingManager.getText(context.getString(R.string.nps_info_link)))
        NavigationManager.openModal(context as AppCompatActivity, GenericWebviewFragment::class.java, bundle)
        // The notice is dismissed only after the modal has been opened.
        dialog.dismiss()
    }

    fun show() {
        val dialog = ElraliaDialog(context, R.style.TransparentDialog)
        DialogManager.addDialogToQueue(dialog, cancellable)
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.hybrid_message_dialog)

        val window = dialog.window
        // This local context comes from the window and shadows the constructor's, so the texts
        // below are resolved through it. Without a window or an activity, nothing further is set
        // up or shown.
        val context = window?.context
        if (context != null) {
            val activity = DialogManager.getActivity(context)
            if (activity != null) {
                val title = dialog.findViewById<CustomTextView>(R.id.dialog_message_title)
                val text = dialog.findViewById<CustomTextView>(R.id.dialog_message_text)
                val details = dialog.findViewById<CustomTextButton>(R.id.dialog_message_button)
                val close = dialog.findViewById<CustomTextButton>(R.id.dialog_message_button_close)
                title?.text = WordingManager.getInstance().getText(context.getString(R.string.nps_info_headline))
                text?.text = WordingManager.getInstance().getText(context.getString(R.string.nps_info_text))
                details?.text = WordingManager.getInstance().getText(context.getString(R.string.nps_info_details))
                close?.text = WordingManager.getInstance().getText(context.getString(R.string.nps_info_close))

                close?.setOnClickListener { v: View -> onCloseClicked(dialog, v) }
                details?.setOnClickListener { v: View -> onDetailsClicked(this@NoticeDialog, dialog, v) }
                // Attached before showQueuedDialog, so DialogManager's dismiss listener is in
                // place for both buttons and any other dismissal.
                dialog.setOnDismissListener(DialogManager.getDialogQueueDismiss())
                DialogManager.showQueuedDialog(activity, dialog)
            }
        }
    }
}
