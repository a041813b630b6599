package de.elralia.android.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.Fragment
import de.elralia.android.R
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.RootFragment

/**
 * Hosts one RootFragment in a modal screen and sizes a bottom placeholder view to the navigation
 * bar height so content clears it.
 */
class ModalActivity : BaseActivity(), View.OnApplyWindowInsetsListener {
    /**
     * Set from the launch intent or by openFragment; stays null when the intent has no "fragment"
     * extra or the activity is recreated from saved state.
     */
    private var fragment: RootFragment? = null
    var noBottomInset = false
    private val mainContainer by lazy { findViewById<View>(R.id.modal_container) }
    private val fragmentContainerView by lazy { findViewById<ViewGroup>(R.id.main_fragment_container) }
    val bottomPlaceholder by lazy { findViewById<View>(R.id.bottom_placeholder) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content draws behind the system bars, so onApplyWindowInsets pads the bottom with the
        // placeholder.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modal)
        // A missing "params" bundle or key gives false.
        noBottomInset = intent?.getBundleExtra("params")?.getBoolean("noBottomInset") == true
        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // no second one is added.
        if (savedInstanceState == null) {
            intent?.let {
                val className = it.getStringExtra("fragment")
                val params = it.getBundleExtra("params")
                className?.let { fName ->
                    @Suppress("UNCHECKED_CAST")
                    fragment = RootFragment.create(Class.forName(fName) as Class<Fragment>, params)
                }
            }
            fragment?.let { supportFragmentManager.beginTransaction().add(R.id.main_fragment_container, it).commit() }
        }
        mainContainer?.setOnApplyWindowInsetsListener(this)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val filler = bottomPlaceholder
        when {
            noBottomInset -> {
                // The placeholder is collapsed and hidden when the caller asked for no bottom
                // inset.
                filler.layoutParams.height = 1
                filler.visibility = View.GONE
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                // On API 30 and above the bottom system-bar inset is used directly, e.g. a 48 px
                // navigation bar gives a 48 px placeholder; visibility is left as it is.
                filler.layoutParams.height = insets.getInsets(WindowInsets.Type.systemBars()).bottom
            }
            else -> {
                val navigationBarHeight =
                    DisplayHelper.getNavigationBarHeight(filler.context)
                filler.layoutParams.height = navigationBarHeight
                // Below API 30 the helper's height is used, and a value of zero or less hides the
                // placeholder.
                if (navigationBarHeight <= 0) {
                    filler.visibility = View.GONE
                } else {
                    filler.visibility = View.VISIBLE
                }
            }
        }

        // Insets pass through unconsumed.
        return insets
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val action = intent.getStringExtra("fragment")
        val params = intent.getBundleExtra("params")
        // Both branches make the same call, and nothing happens while fragment is null.
        when (intent.action) {
            "openFragment" -> {
                fragment?.openFragment(action, params)
            }
            else -> {
                fragment?.openFragment(action, params)
            }
        }
    }

    fun showMessage(message: String?, button: String?) {
        UiHelpers.showSnackbar(window.decorView.rootView, findViewById(R.id.snackbar), message, button)
    }

    /**
     * Unlike onCreate, this replaces the current fragment and records a back-stack entry named by
     * the class, so Back returns to the previous fragment.
     */
    fun openFragment(className: String, params: Bundle) {
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(className) as Class<Fragment>
        fragment = RootFragment.create(clazz, params)
        fragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_fragment_container, it)
                .addToBackStack(className)
                .commit()
        }
    }

    override fun finish() {
        super.finish()
        // Called after finish so the close uses the vertical slide animations.
        overridePendingTransition(
            R.anim.slide_in_anim_y,
            R.anim.slide_out_anim_y
        )
    }

    companion object
}
