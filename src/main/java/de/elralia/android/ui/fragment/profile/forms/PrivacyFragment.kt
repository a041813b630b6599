/*
 * Shows the tracking consent screen: two HTML descriptions in WebViews, a switch bound to the
 * stored tracking preference, and a tappable phone number. Toggling the switch updates the app
 * setting and the Adobe privacy status together, and turning it off shows an explanatory message.
 * Scroll offsets drive updateScrollShadow while the view exists. The toolbar menu, inflated from
 * toolbarMode, has a product catalog item whose label is filled from WordingManager. String
 * resources act both as wording keys and as their own fallbacks throughout.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import de.elralia.android.model.singleton.DialogManager
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.MobilePrivacyStatus
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomSwitch

class PrivacyFragment : FormFragment(), MenuProvider {

    var scrollView: NestedScrollView? = null

    /**
     * Raises suppressBackPress, then defers to the base class with a null listener in place of the
     * one passed in.
     */
    override fun isBackPressHandledInsideFragment(dialogListener: DialogManager.OnDialogButtonClickListener?): Boolean {
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    /**
     * Runs only for changes made after the listener is attached in onCreateView; enabling is
     * silent, while disabling shows the SETTINGS_TRACKING_DESCRIPTION_DISABLED wording through
     * finishWithMessage.
     */
    private fun onTrackingToggled(button: CompoundButton, enabled: Boolean) {
        UiHelpers.setTrackingEnabled(context, enabled)
        // The Adobe SDK status is set right after the app's own flag so both follow the switch:
        // true maps to OPT_IN, false to OPT_OUT.
        MobileCore.setPrivacyStatus(if (enabled) MobilePrivacyStatus.OPT_IN else MobilePrivacyStatus.OPT_OUT)
        if (!enabled) {
            val message = getString(R.string.SETTINGS_TRACKING_DESCRIPTION_DISABLED)
            finishWithMessage(
                context = activity,
                message = WordingManager.getInstance().lookup(message, message),
                displaMessage = null
            )
        }
    }

    /**
     * The phone number comes from WordingManager with the resource string as both key and
     * fallback.
     */
    private fun onPhoneClicked(v: View) {
        val message = getString(R.string.SETTINGS_TRACKING_PHONE)
        val phone = WordingManager.getInstance().lookup(message, message)
        // An empty result, or one equal to the fallback, means no distinct number was found, so
        // nothing opens.
        if (TextUtils.isEmpty(phone) || phone == message) {
            return
        }
        // ACTION_DIAL only fills in the dialer and does not place the call; resolveActivity checks
        // for a handler first, and when none exists the open-link failure wording is shown
        // instead.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phone")
        if (intent.resolveActivity(v.context.packageManager) != null) {
            v.context.startActivity(intent)
        } else {
            val mException = requireActivity().getString(R.string.ACCESSIBILITY_FAILED_OPEN_LINK)
            finishWithMessage(
                context = activity,
                message = WordingManager.getInstance().lookup(mException, mException),
                displaMessage = null
            )
        }
    }

    /**
     * Walks every menu item after the base configuration and, for the product catalog action, sets
     * the text of the TextView inside its action view; the safe calls skip an item that lacks the
     * action view or that TextView.
     */
    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.view_product_catalog_action) {
                item.actionView?.findViewById<TextView>(R.id.view_product_catalog_view)?.text =
                    WordingManager.getInstance().lookup("", "")
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            screenId = it.getInt("SUB_CONTENT")
        }
        val root = inflater.inflate(R.layout.privacy_fragment_layout, container, false)
        scrollView = root.findViewById(R.id.privacy_scrollview)

        root.findViewById<WebView>(R.id.wv_privacy_first_line_description)
            .loadDataWithBaseURL(
                "file:///android_asset/",
                UiHelpers.getHtmlWording(requireContext(), getString(R.string.SETTINGS_TRACKING)),
                "text/html", "UTF-8", null
            )

        root.findViewById<WebView>(R.id.wv_privacy_second_line_description)
            .loadDataWithBaseURL(
                "file:///android_asset/",
                UiHelpers.getHtmlWording(requireContext(), getString(R.string.SETTINGS_TRACKING_DESCRIPTION)),
                "text/html", "UTF-8", null
            )

        val switch = root.findViewById<CustomSwitch>(R.id.onoff_tracking_switch)
        // The stored "TRACKING_ENABLED" value wins, and TrackingManager.trackingEnabled is used
        // only when nothing is stored. It is assigned before the listener is attached, so
        // restoring it does not call onTrackingToggled.
        switch.isChecked = SecurePrefs.getBoolean(
            inflater.context, "TRACKING_ENABLED", TrackingManager.trackingEnabled
        )
        switch.setOnCheckedChangeListener(::onTrackingToggled)
        root.findViewById<View>(R.id.phone_container).setOnClickListener(::onPhoneClicked)

        scrollView?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                updateScrollShadow(scrollY)
            }
        )

        return root
    }

    override fun onDestroyView() {
        // Removing the listener releases the lambda that captures this fragment once the view is
        // destroyed.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                val activity = activity
                if (activity != null && isAdded) {
                    hideKeyboard()
                    activity.onBackPressedDispatcher.onBackPressed()
                }
                true
            }

            // The catalog action is consumed without further handling; returning true keeps other
            // handlers from receiving it.
            R.id.view_product_catalog_action -> true

            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // Bound to viewLifecycleOwner at RESUMED, so the menu appears only while the view is
        // resumed and is removed along with the view.
        menuHost.addMenuProvider(this as MenuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(params: Bundle?) = PrivacyFragment().apply {
            arguments = params
        }
    }
}
