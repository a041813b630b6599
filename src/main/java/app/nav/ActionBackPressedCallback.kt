/*
 * A back-press callback that runs a lambda, which must be assigned before the first back press.
 */
package app.nav

import androidx.activity.OnBackPressedCallback

class ActionBackPressedCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {

    lateinit var onBackPressed: () -> Unit

    override fun handleOnBackPressed() {
        onBackPressed.invoke()
    }

}
