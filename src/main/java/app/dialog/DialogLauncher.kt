/*
 * Resolves three string resources through WordingManager into headline, copy and main button,
 * packs them with DialogBundle's other defaults and shows the dialog through DialogManager without
 * a listener, so the main button keeps its dismissing default.
 */
package app.dialog

import android.app.Activity
import de.elralia.android.R
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.singleton.WordingManager

/**
 * The notice that the customer's profile data is incomplete, which the profile overview shows once.
 */
class DialogLauncher(private val activity: Activity) {
    fun show() {
        val wording = WordingManager.getInstance()
        val bundle = DialogBundle(
            headline = wording.lookup(activity.getString(R.string.profile_incomplete_headline)),
            copy = wording.lookup(activity.getString(R.string.profile_incomplete_copy)),
            buttonMain = wording.lookup(activity.getString(R.string.profile_incomplete_button))
        ).toBundle()
        DialogManager.showDialog(activity, bundle, null)
    }
}
