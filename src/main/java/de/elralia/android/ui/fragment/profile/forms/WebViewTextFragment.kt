/*
 * Renders an HTML text, chosen by the SUB_CONTENT argument, inside a WebView with JavaScript
 * enabled, with a progress bar handed to the web client and a toolbar shadow tied to scrolling.
 * Only screen id 6 has content; it is tracked and built from the impressum wording, while every
 * other id loads empty content. The fragment is its own MenuProvider and is registered against the
 * view lifecycle. configureMenu fills in the subtitle of the tracking item, and onMenuItemSelected
 * handles home navigation.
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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.webview.ElraliaWebClient as ProgressWebViewClient

class WebViewTextFragment : FormFragment(), MenuProvider {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val bundle = arguments
        if (bundle != null) {
            screenId = bundle.getInt("SUB_CONTENT")
        }

        val v = inflater.inflate(R.layout.fragment_form_webview_text, container, false)
        val wv = v.findViewById<WebView>(R.id.webview)
        val pb = v.findViewById<ProgressBar>(R.id.progress_bar)
        val holder = v.findViewById<View>(R.id.content)
        val scrollView = v.findViewById<NestedScrollView>(R.id.web_scroll_view)
        // The transparent background lets the layout behind show through the page.
        wv.setBackgroundResource(R.color.transparent)

        wv.settings.javaScriptEnabled = true
        context?.let {
            // prepareWebView runs only when a context exists, after JavaScript has been switched
            // on.
            DisplayHelper.prepareWebView(it, wv)
        }
        // The client is given the progress bar and the content view from this layout.
        wv.webViewClient = ProgressWebViewClient(null, pb, holder, true, true)

        // Screen id 6 shows the imprint
        val content = when (screenId) {
            6 -> {
                context?.let {
                    // Tracked at view creation, so each time the view is rebuilt for this screen
                    // is tracked again.
                    TrackingManager.getInstance(it).trackScreen("service:imprint", "content")
                }
                UiHelpers.getHtmlWording(requireContext(), getString(R.string.impressum))
            }

            else -> ""
        }

        // A null wording leaves the WebView unloaded.
        if (content != null) {
            // With the asset base URL, relative links and resources in the HTML resolve against
            // the app's assets folder.
            wv.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null)
        }
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener{_: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            updateScrollShadow(scrollY)
        })
        return v
    }

    override fun onDestroyView() {
        // No field holds the scroll view, so it is looked up again from the view before super
        // tears it down.
        val scrollView = view?.findViewById<NestedScrollView>(R.id.web_scroll_view)
        scrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val menuHost: MenuHost = this.requireActivity()
        // Tied to viewLifecycleOwner and RESUMED, so the menu is added while the view is resumed
        // and removed when it pauses or is destroyed, without manual removal.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        setToolbarLabel(null)
    }

    /**
     * The passed listener is ignored; suppressBackPress is set and the base class is asked with
     * null.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): WebViewTextFragment {
            val fragment = WebViewTextFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returning true consumes the item; false leaves it to other providers or the activity.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                // Back navigation happens only while the fragment is attached, and the keyboard is
                // hidden first.
                if (activity != null && isAdded) {
                    hideKeyboard()
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                true
            }
            R.id.tracking_menu_manager -> {
                // The tracking item is consumed with no action of its own.
                true
            }
            else -> false
        }
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)

        // Walks every item but changes only tracking_menu_manager; an item without an action view
        // is left alone.
        val size = menu.size()
        for (i in 0 until size) {
            val item = menu.getItem(i)
            when (item.itemId) {
                R.id.tracking_menu_manager -> {
                    val actionView = item.actionView
                    if (actionView != null) {
                        actionView.findViewById<TextView>(R.id.action_chat_subtitle).text =
                            WordingManager.getInstance().lookup("", "")
                    }
                }
            }
        }
    }
}
