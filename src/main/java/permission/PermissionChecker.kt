package permission

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import de.elralia.android.ui.activities.ModalActivity

/**
 * Tells a screen whether it is the one the user sees, so work done on resume (loading, toolbar,
 * screen tracking) runs only for the shown tab and not for the tabs the bottom navigation keeps
 * hidden.
 */
object PermissionChecker {

    /**
     * True when a fragment tagged (or named) tag in the activity's fragment tree is visible. The
     * tab shell adds each tab under its screen's name, and a tab's own screens are looked up by
     * their class name. containerId names the screen's container or tab item; visibility is read
     * from the fragments themselves.
     */
    @JvmStatic
    fun hasAccess(activity: Activity?, containerId: Int, tag: String): Boolean {
        val fragmentActivity = activity as? FragmentActivity ?: return false
        return findVisible(fragmentActivity.supportFragmentManager, tag)
    }

    /**
     * True when the screen runs in a modal activity of its own instead of the tab shell.
     */
    @JvmStatic
    fun isAllowed(activity: Activity?): Boolean = activity is ModalActivity

    private fun findVisible(manager: FragmentManager, tag: String): Boolean =
        manager.fragments.any { fragment: Fragment ->
            (fragment.isVisible && (fragment.tag == tag || fragment.javaClass.simpleName == tag)) ||
                (fragment.isVisible && findVisible(fragment.childFragmentManager, tag))
        }
}
