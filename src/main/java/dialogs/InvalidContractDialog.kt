/*
 * Shows a one-button dialog through DialogManager, with headline, copy and button text taken from
 * the wording; a null activity shows nothing.
 */
package dialogs

import android.app.Activity
import app.dialog.DialogBundle
import de.elralia.android.R
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.singleton.WordingManager

/**
 * Shown instead of the friend-referral banner when the contract holds no friend-referral scope.
 */
object InvalidContractDialog {

    @JvmStatic
    fun show(activity: Activity?) {
        if (activity == null) return
        val wm = WordingManager.getInstance()
        // Each text passes the resource string to lookup as both of its arguments.
        fun text(id: Int): String = activity.getString(id).let { wm.lookup(it, it) }
        val bundle = DialogBundle(
            headline = text(R.string.kwk_invalid_contract_headline),
            copy = text(R.string.kwk_invalid_contract_copy),
            buttonMain = text(R.string.kwk_invalid_contract_button),
        )
        DialogManager.showDialog(activity, bundle.toBundle(), null)
    }
}
