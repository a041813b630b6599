package navigation

import android.app.Activity
import androidx.fragment.app.FragmentActivity

/**
 * Tells whether a tab of the bottom navigation is the one shown. BottomNavActivity adds each tab's
 * root fragment under its tag ("StatusFragment", "ProfileFragment", ...) and shows one at a time;
 * itemId is the tab's navigation item, the tag decides.
 */
object FragmentStateChecker {

    @JvmStatic
    fun isFragmentActive(activity: Activity?, itemId: Int, tag: String): Boolean {
        val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag(tag) ?: return false
        return fragment.isAdded && !fragment.isHidden
    }
}
