/*
 * Shows or hides a progress indicator in the dashboard's byo_indicator container by adding or
 * removing a child ProgressIndicatorFragment.
 */
package de.elralia.android.ui.fragment.dashboard

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import de.elralia.android.R
import de.elralia.android.ui.fragment.BaseToolbarFragment
import indicator.ProgressIndicatorFragment

open class TariffDashboardFragment: BaseToolbarFragment() {

    /**
     * Does nothing without a view, for example before the view exists or after it is destroyed.
     */
    open fun setProgressVisible(visible: Boolean) {
        val v: View? = view
        if (v != null) {
            val fm: FragmentManager = childFragmentManager
            val ft: FragmentTransaction = fm.beginTransaction()
            val progress: View = v.findViewById(R.id.byo_indicator)
            // The container is hidden first and made visible again only when a new indicator is
            // added.
            progress.visibility = View.GONE
            if (visible) {
                val progressView = ProgressIndicatorFragment()
                ft.add(progress.id, progressView)
                progress.visibility = View.VISIBLE
            } else {
                // Hiding removes whichever child fragment currently sits in the container, if any.
                val f: Fragment? = fm.findFragmentById(progress.id)
                if (f != null) {
                    ft.remove(f)
                }
            }
            // The transaction is committed in both cases, even when it holds no operation.
            ft.commit()
        }
    }
}
