/*
 * Keeps the consent flag in a companion field, so it outlives any one helper, and sends the local
 * LOAD_DIALOG_DATA broadcast each time the flag is set to true.
 */
package consent

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import de.elralia.android.ElraliaApplication

/**
 * Remembers, while the app runs, that the consent gate after login is through: the consents were
 * saved (consent info, settings or ad consent) or nothing was left to ask. Every instance reads
 * and writes the same flag.
 */
class ConsentDialogHelper {
    /**
     * Setting true again broadcasts again; false only clears the flag, and with no application
     * instance the flag changes but nothing is sent.
     */
    var isConsentShown: Boolean
        get() = consentShown
        set(value) {
            consentShown = value
            // Once through, the Status tab may show its own prompts (display mode, low balance,
            // low volume, paused option): StatusFragment waits for this broadcast.
            val app = ElraliaApplication.instance
            if (value && app != null) LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("LOAD_DIALOG_DATA"))
        }

    companion object {
        /**
         * Volatile, so a write on one thread is seen by reads on others.
         */
        @Volatile
        private var consentShown = false
    }
}
