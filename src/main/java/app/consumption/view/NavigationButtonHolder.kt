/*
 * Finds the navigation button and its container, hides both at construction, and reveals them
 * together through show(). A click calls NavigationManager.changeTab with contentView's context
 * and 2.
 */
package app.consumption.view

import android.view.View
import android.widget.Button
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager

/**
 * Holds the navigation button and its container; both start hidden.
 */
class NavigationButtonHolder(contentView: View) {

    private var navigateButton: Button? = null
    private var navigateContainer: View? = null

    init {
        navigateButton = contentView.findViewById(R.id.add_beneficiaries_button)
        navigateButton?.visibility = View.GONE
        // The listener captures contentView, so the tab change uses its context rather than the
        // clicked view's.
        navigateButton?.setOnClickListener { onNavigateClick(contentView, it) }
        navigateContainer = contentView.findViewById(R.id.add_beneficiaries_container)
        navigateContainer?.visibility = View.GONE
    }

    fun show() {
        navigateButton?.visibility = View.VISIBLE
        navigateContainer?.visibility = View.VISIBLE
    }

    private companion object {
        private fun onNavigateClick(contentView: View, v: View) {
            NavigationManager.changeTab(contentView.context, 2)
        }
    }
}
