/*
 * Shows a linkified loyalty footer text as HTML in a WebView inside a NestedScrollView, and passes
 * the scroll position to updateScrollShadow. onCreateView builds the content and attaches the
 * scroll listener, and onDestroyView detaches it. onViewCreated registers the toolbar menu, which
 * onCreateMenu inflates from the toolbarMode resource before configureMenu adjusts it. The home
 * button dispatches a normal back press.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.R
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.model.webview.ElraliaWebClient as ProgressWebViewClient

class LoyaltyDetailsFragment : FormFragment(), MenuProvider {

    private var scrollView: NestedScrollView? = null

    /**
     * Only the vertical offset is used; the other parameters exist to match the
     * OnScrollChangeListener signature.
     */
    private fun onScrollChanged(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        updateScrollShadow(scrollY)
    }

    /**
     * Always false, so this fragment never consumes a back press itself.
     */
    override fun isBackPressHandledInsideFragment(dialogListener: DialogManager.OnDialogButtonClickListener?) = false

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            screenId = it.getInt("SUB_CONTENT")
        }
        val root = inflater.inflate(R.layout.loyalty_details_fragment_layout, container, false)
        val webView = root.findViewById<WebView>(R.id.wv_loyalty_details_webview)
        scrollView = root.findViewById(R.id.loyalty_details_scrollview)

        context?.let {
            DisplayHelper.prepareWebView(it, webView)
        }
        // JavaScript is turned on after DisplayHelper has prepared the view; when context is null
        // that preparation is skipped but the content still loads.
        webView.settings.javaScriptEnabled = true
        val loyaltyDetailText = UiHelpers.getLinkifiedWording(requireContext(), getString(R.string.LOYALTY_STATUS_FOOTER))
        webView.webViewClient = ProgressWebViewClient(null, null, null, true, true)
        // The asset base URL lets relative links and resources in the HTML resolve against the
        // app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", loyaltyDetailText, "text/html", "UTF-8", null)
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener(::onScrollChanged))
        return root
    }

    override fun onDestroyView() {
        // Clearing the listener drops the reference to this fragment's onScrollChanged, so the
        // scroll view stops calling back once the fragment's view is torn down.
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    /**
     * Home is consumed with true even when the fragment is no longer attached; other items return
     * false.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            val activity = activity
            if (activity != null && isAdded) {
                hideKeyboard()
                activity.onBackPressedDispatcher.onBackPressed()
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle): LoyaltyDetailsFragment {
            val fragment = LoyaltyDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
