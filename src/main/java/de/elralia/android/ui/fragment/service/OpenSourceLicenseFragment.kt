/*
 * Shows the app's open-source license list by embedding a fragment built with the AboutLibraries
 * LibsBuilder inside this fragment's own layout, and handles the toolbar's back arrow.
 * onCreateView inflates the container, records two screen-view events when a context is available,
 * then puts the library fragment into the child container. onViewCreated registers this class as a
 * menu provider tied to the view lifecycle. onResume sets the toolbar title again each time the
 * screen comes back.
 */
package de.elralia.android.ui.fragment.service

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.mikepenz.aboutlibraries.LibsBuilder
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.ui.fragment.BaseToolbarFragment

class OpenSourceLicenseFragment : BaseToolbarFragment(), MenuProvider {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        val view = inflater.inflate(R.layout.fragment_open_source_licenses, container, false)

        // Tracking is skipped when the fragment has no context yet.
        context?.let {
            TrackingManager.getInstance(it).trackScreen("service:licenses", "content")
            ScreenTracking.trackScreenView(it, activity?.javaClass?.simpleName ?: "no_activity", OpenSourceLicenseFragment::class.java.simpleName)
        }

        val builder = LibsBuilder()
            .withLicenseShown(true)
            .withFields(R.string::class.java.fields)

        val fragment = builder.supportFragment()

        // Uses the child manager so the embedded list lives and dies with this fragment; replace
        // rather than add means a recreated view swaps out the old list instead of stacking a
        // second one.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()

        return view
    }

    companion object {

        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): OpenSourceLicenseFragment {
            val frag = OpenSourceLicenseFragment()
            frag.arguments = args
            return frag
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                // Back is only forwarded while attached, but the home item is reported as handled
                // either way.
                if (activity != null && isAdded) {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                return true
            }
            else -> return false
        }
    }

    override fun onResume() {
        super.onResume()
        setupToolbar(1, WordingManager.getInstance().lookup(getString(R.string.service_overview_title)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to RESUMED on the view lifecycle, so the provider only receives menu callbacks
        // while resumed and is removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }
}
