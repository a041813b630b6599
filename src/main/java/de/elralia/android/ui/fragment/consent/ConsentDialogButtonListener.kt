/*
 * Cancels the consent dialog it was created with whenever a dialog button reports a link click.
 */
package de.elralia.android.ui.fragment.consent

import android.app.Dialog

import consent.ConsentClickHandler

class ConsentDialogButtonListener(private val dialog: Dialog) : ConsentClickHandler {

    override fun onLinkClicked(s: String) {
        dialog.cancel()
    }
}
