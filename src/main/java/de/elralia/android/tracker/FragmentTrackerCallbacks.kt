/*
 * Attaches a FragmentLifecycleListener to each child fragment when it is created and detaches it
 * when it is destroyed. The pairs are kept in a map keyed by fragment instance.
 */
package de.elralia.android.tracker

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentTrackerCallbacks(private val context: Context) :
    FragmentManager.FragmentLifecycleCallbacks() {
    private val listeners: HashMap<Fragment, FragmentLifecycleListener> = HashMap()

    override fun onFragmentCreated(
        fm: FragmentManager,
        fragment: Fragment,
        savedInstanceState: Bundle?,
    ) {
        if (TrackerUtils.isChildFragment(fragment)) {
            val listener = FragmentLifecycleListener()
            // addObserver brings the observer up to the fragment's current state, so the
            // listener's onCreate runs here even though the fragment is already created.
            fragment.lifecycle.addObserver(listener)
            listeners[fragment] = listener
        }
        super.onFragmentCreated(fm, fragment, savedInstanceState)
    }

    override fun onFragmentDestroyed(
        fm: FragmentManager,
        fragment: Fragment,
    ) {
        if (TrackerUtils.isChildFragment(fragment)) {
            listeners[fragment]?.let {
                fragment.lifecycle.removeObserver(it)
            }
            listeners.remove(fragment)
        }
        super.onFragmentDestroyed(fm, fragment)
    }
}
