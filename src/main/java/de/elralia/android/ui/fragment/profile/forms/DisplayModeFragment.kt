/*
 * Lets the user choose light, dark or automatic appearance with three radio buttons and applies
 * the choice. onCreateView binds the views, and only after that does onViewCreated read the stored
 * mode into the buttons and attach click handlers, so the lateinit fields are set before use. Each
 * click passes a mode number (0 automatic, 1 light, 2 dark) to setDisplayMode. setDisplayMode
 * compares that number with the "DISPLAY_MODE" preference and, only when it differs, records a
 * tracking event and hands the mode to DisplayHelper. The home toolbar button goes through the
 * same back path as the system back press.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.ui.fragment.FormFragment

class DisplayModeFragment : FormFragment(), MenuProvider {
    lateinit var radioLight: RadioButton
    lateinit var radioDark: RadioButton
    lateinit var radioAutomatic: RadioButton

    /**
     * Raises suppressBackPress and returns false, so the back press is not consumed here;
     * onMenuItemSelected calls this before dispatching back so the same flag is raised.
     */
    override fun isBackPressHandledInsideFragment(dialogListener: DialogManager.OnDialogButtonClickListener?): Boolean {
        suppressBackPress = true
        return false
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // no-op
    }

    /**
     * Handles only the home button, returning true even when the fragment is detached so the event
     * counts as consumed; every other item returns false.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            val activity = activity
            if (activity != null && isAdded) {
                hideKeyboard()
                isBackPressHandledInsideFragment(null)
                this.activity?.onBackPressedDispatcher?.onBackPressed()
            }
            return true
        }
        return false
    }

    private fun onLightModeClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        setDisplayMode(1)
    }

    private fun onDarkModeClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        setDisplayMode(2)
    }

    private fun onAutomaticModeClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        setDisplayMode(0)
    }

    private fun initRadioButtons() {
        // stored mode: 1 = light, 2 = dark, anything else = automatic
        when (SecurePrefs.getInt(context, "DISPLAY_MODE", 0)) {
            1 -> radioLight.isChecked = true
            2 -> radioDark.isChecked = true
            else -> radioAutomatic.isChecked = true
        }

        // Listeners are attached after the initial check is set, and click listeners fire only on
        // taps, so restoring the stored state triggers no tracking or mode change.
        radioLight.setOnClickListener(::onLightModeClicked)
        radioDark.setOnClickListener(::onDarkModeClicked)
        radioAutomatic.setOnClickListener(::onAutomaticModeClicked)
    }

    /**
     * Reads the stored mode with 0 as default and returns early when it matches: with 2 stored,
     * tapping dark does nothing, while tapping light tracks mode 1 and applies it. This method
     * itself writes nothing to preferences.
     */
    fun setDisplayMode(updatedMode: Int) {
        val current = SecurePrefs.getInt(context, "DISPLAY_MODE", 0)
        if (current == updatedMode) {
            // mode unchanged, ignore change
            return
        }
        context?.let {
            TrackingManager.getInstance(it).trackAppearanceChange(it, updatedMode)
        }
        DisplayHelper.applyDisplayMode(context, updatedMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set to -1; this fragment's onCreateMenu inflates nothing, unlike the sibling forms that
        // inflate toolbarMode as a menu resource.
        toolbarMode = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.display_mode_fragment_layout, container, false)
        arguments?.let {
            screenId = it.getInt("SUB_CONTENT")
        }
        radioLight = root.findViewById(R.id.display_mode_light)
        radioDark = root.findViewById(R.id.display_mode_dark)
        radioAutomatic = root.findViewById(R.id.display_mode_automatic)

        context?.let {
            TrackingManager.getInstance(it).trackScreen("account:settings:appearance", "content")
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // Registered against viewLifecycleOwner with RESUMED, so the provider's menu is shown only
        // while the view is resumed and is removed when the view is destroyed.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        initRadioButtons()
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(params: Bundle?) = DisplayModeFragment().apply {
            arguments = params
        }
    }
}
