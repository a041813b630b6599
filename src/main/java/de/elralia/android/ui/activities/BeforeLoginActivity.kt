/*
 * Hosts the screens shown before login. On first creation it reads the "params" bundle extra for a
 * fragment id (SUB_CONTENT) and a TAG, then places that fragment in flInnerFrag through
 * ElraliaFragmentManager. Back presses pop the fragment back stack until it is empty, then fall
 * through to the default back handling.
 */
package de.elralia.android.ui.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import de.elralia.android.R
import de.elralia.android.model.singleton.ElraliaFragmentManager

class BeforeLoginActivity : BaseActivity() {

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            navigateBack()
        }
    }

    private fun navigateBack() {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager
                    .popBackStack()
            } else {
                // The callback is disabled first; otherwise the dispatcher would call it again and
                // loop.
                backPressedCallback.isEnabled = false
                super.onBackPressedDispatcher.onBackPressed()
            }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so the slide animation applies to this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        setContentView(R.layout.activity_before_login)

        var fragment: Int

        // On recreation the fragment manager restores its fragments, so the initial fragment is
        // placed only on a fresh start.
        if (savedInstanceState == null) {
            intent?.let {
                val params = it.getBundleExtra("params")
                // A missing bundle or key gives -1, and a missing TAG gives an empty string.
                fragment = params?.getInt("SUB_CONTENT", -1) ?: -1

                val tag = params?.getString("TAG") ?: ""

                ElraliaFragmentManager.getInstance().replaceFragmentByTag(
                    this@BeforeLoginActivity, tag, fragment, R.id.flInnerFrag, 1, null, false
                )
            }
        }

    }

    companion object
}
