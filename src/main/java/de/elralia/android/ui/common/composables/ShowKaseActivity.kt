/*
 * Starts the Showkase component browser as soon as content is set, then finishes itself, so this
 * activity never stays on screen or remains in the back stack.
 */
package de.elralia.android.ui.common.composables

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

import com.airbnb.android.showkase.models.Showkase
import cookie.session.createBrowserIntent

class ShowKaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands over to the component catalog screen and closes this activity.
        setContent {
            startActivity(Showkase.createBrowserIntent(this))
            finish()
        }
    }
}
