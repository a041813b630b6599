/*
 * Two static helpers for the top-up panel: one attaches a click listener that builds and shows the
 * info dialog, the other records an overlay screen and navigates to ChargeComfortFragment with
 * arguments naming the Status tab as back target.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import de.elralia.android.R
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.dashboard.forms.ChargeComfortFragment

/**
 * The top-up panel's info button and its auto top-up action.
 */
object AlertHelper {

    /** A tap on the info button explains the top-up amounts and the auto top-up. */
    @JvmStatic
    fun bindInfoButton(activity: FragmentActivity, infoView: View) {
        infoView.setOnClickListener {
            // Texts are resolved inside the listener, on each tap, so the wording current at tap
            // time is used rather than the one present when the button was bound.
            val wm = WordingManager.getInstance()
            fun text(id: Int): String = activity.getString(id).let { key -> wm.lookup(key, key) }
            val bundle = DialogBundle(
                headline = text(R.string.topup_info_headline),
                copy = text(R.string.topup_info_copy),
                buttonMain = text(R.string.ok),
            )
            DialogManager.showDialog(activity, bundle.toBundle(), null)
        }
    }

    /** With a payment method on file, the action opens the auto top-up settings. */
    @JvmStatic
    fun showPaymentAlert(activity: FragmentActivity) {
        // Tracking comes first, so the screen is recorded on every call before navigation starts.
        TrackingManager.getInstance(activity).trackScreen("status:auto topup", "overlay")
        val args = Bundle()
        args.putString("BACK_TARGET", "StatusFragment")
        args.putInt("SUB_CONTENT", 62)
        NavigationManager.openFragment(activity, ChargeComfortFragment::class.java, args, 0)
    }
}
