/*
 * Cancels the held dialog on any consent link click, whatever URL is passed.
 */
package de.elralia.android.ui.fragment.dashboard

import android.app.Dialog
import consent.ConsentClickHandler

class DialogCancelListener(val dialog: Dialog): ConsentClickHandler {
    override fun onLinkClicked(url: String) {
        dialog.cancel()
    }
}
