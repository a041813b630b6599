/*
 * Shows the top-up success overlay: it tracks the screen, resolves three string resources through
 * the wording and hands the texts to DialogManager with no button listener.
 */
package dialogs

import android.app.Activity
import app.dialog.DialogBundle
import de.elralia.android.R
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager

/**
 * Tells that a top-up was accepted (202): the charge is booked and the balance follows shortly.
 */
object TopupAcceptedDialog {

    @JvmStatic
    fun show(activity: Activity?) {
        // A null activity shows nothing and tracks nothing.
        if (activity == null) return
        TrackingManager.getInstance(activity).trackScreen("status:direct topup:success", "overlay")
        val wm = WordingManager.getInstance()
        // The resource string is passed to lookup as the wording key and again as the fallback
        // text.
        fun text(id: Int): String = activity.getString(id).let { wm.lookup(it, it) }
        val bundle = DialogBundle(
            headline = text(R.string.dashboard_direct_topup_delay_dialog_headline),
            copy = text(R.string.dashboard_direct_topup_delay_dialog_copy),
            buttonMain = text(R.string.dashboard_direct_topup_delay_dialog_button),
        )
        // With a null listener, no code here reacts to the button.
        DialogManager.showDialog(activity, bundle.toBundle(), null)
    }
}
