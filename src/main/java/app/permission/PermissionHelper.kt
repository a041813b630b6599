package app.permission

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import de.elralia.android.ui.activities.ModalActivity

/**
 * Tells a screen whether it may load and track: a tab's screen only while its tab is the one shown,
 * a screen opened on its own in a modal always.
 */
object PermissionHelper {

    /**
     * True while the root added under [tag] is shown (added, not hidden) and holds the container
     * [containerId] that the screen lives in.
     */
    @JvmStatic
    fun checkPermission(activity: Activity?, containerId: Int, tag: String): Boolean {
        val root = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag(tag) ?: return false
        return root.isAdded && !root.isHidden && root.view?.findViewById<View>(containerId) != null
    }

    /**
     * True when the activity shows a single screen as a modal rather than the tabs.
     */
    @JvmStatic
    fun checkPermissionGranted(activity: Activity?): Boolean {
        return activity is ModalActivity
    }
}
