/*
 * Hosts a JavaScript-enabled WebView whose URL, background, back-handling mode and sub-content
 * come from fragment arguments read in onCreateView. The view is wired to progress-reporting
 * clients and to a JsBridge exposed to page script as "Android". Page script reaches the fragment
 * through the bridge and web callbacks: deep links switch tabs, CTA promos and renewal events
 * change back handling, and tracking payloads go to TrackingManager. Toolbar home presses route
 * through isOverlayEnabled, which may finish the activity, show an exit dialog from the argument
 * bundle, or defer to the base class. ApiManager stays restricted from view creation until
 * onDetach.
 */
package de.elralia.android.ui.fragment

import timber.log.Timber

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle

import de.elralia.android.model.singleton.DialogManager

import de.elralia.android.BuildConfig
import de.elralia.android.R
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.webview.jsbridge.CTAPromoData
import de.elralia.android.model.webview.jsbridge.JSBridgeManager
import de.elralia.android.model.webview.jsbridge.JsBridge
import de.elralia.android.model.webview.jsbridge.TrackingData
import de.elralia.android.utils.BuildType

import de.elralia.android.model.webview.ElraliaWebChromeClient as ProgressChromeClient
import de.elralia.android.model.webview.ElraliaWebClient as ProgressWebViewClient

import webcallbacks.WebFragmentCallbacks

open class GenericWebviewFragment : BaseToolbarFragment(), MenuProvider, JsBridge.JsBridgeCallback, WebFragmentCallbacks {
    /**
     * Drives back handling: "confirmPage" pops to the root screen in isOverlayEnabled, and
     * "contractRenewal" turns on showExitDialog in onCreateView.
     */
    private var appContext: String? = null
    /**
     * Read with getInt, so a missing SUB_CONTENT argument becomes 0; only the value 72 shows the
     * overlay navigation buttons.
     */
    private var subContent: Int? = null
    private var overlayLayout: ConstraintLayout? = null
    private var backButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var webView: WebView? = null
    private var blocker: View? = null
    private var jsBridge: JsBridge? = null

    /**
     * Passed to the web client when it is created; it stays true when the argument is absent.
     */
    private var loadInitialInternal: Boolean = true
    /**
     * Arguments for DialogManager.showDialog; while null, the exit dialog is never shown even if
     * showExitDialog is true.
     */
    private var dialogBundle: Bundle? = null
    /**
     * Cleared on renewal success or when the user leaves through the dialog, so the next back
     * press takes the normal path.
     */
    private var showExitDialog: Boolean = false


    /**
     * Listeners are cleared first so repeated calls never stack handlers; outside the promo
     * sub-content the overlay is hidden and the buttons stay inert.
     */
    private fun setupNavigationButtons() {
        backButton?.setOnClickListener(null)
        forwardButton?.setOnClickListener(null)
        if (!isMyPromoSubContent()) {
            overlayLayout?.visibility = View.GONE
            return
        }
        overlayLayout?.visibility = View.VISIBLE
        // Starts fully opaque; updateNavigationButtons later dims to 0.5 any direction without
        // history.
        backButton?.alpha = 1f
        backButton?.setOnClickListener { this.onBackButtonClick(it) }
        forwardButton?.alpha = 1f
        forwardButton?.setOnClickListener { this.onForwardButtonClick(it) }
    }

    private fun onBackButtonClick(view: View) {
        if (webView?.canGoBack() == true) webView?.goBack()
    }

    private fun onForwardButtonClick(view: View) {
        if (webView?.canGoForward() == true) webView?.goForward()
    }

    private fun setupWebClients(
        progressBar: ProgressBar,
        blocker: View?,
        loadInitialInternal: Boolean
    ) {
        // The web client gets the progress bar, blocker and loadInitialInternal; both clients
        // receive this fragment through attach before being installed.
        val webViewClient = ProgressWebViewClient(null, progressBar, blocker, loadInitialInternal, false)
        webViewClient.attach(this)

        webView?.webViewClient = webViewClient

        val chromeClient = ProgressChromeClient(progressBar)
        chromeClient.attach(this)

        webView?.webChromeClient = chromeClient
    }


    private fun isMyPromoSubContent(): Boolean = subContent == 72

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Black in dark mode, white otherwise; a non-zero BackgroundColor argument overrides this,
        // so a color int of 0 can never be requested.
        var backgroundColor = if (context != null && DisplayHelper.isDarkMode(context!!)) Color.BLACK else Color.WHITE
        var url: String? = null

        arguments?.let {
            arguments ->
            url = arguments.getString("WebViewUrl")
            if (arguments.getInt("BackgroundColor") != 0) {
                backgroundColor = arguments.getInt("BackgroundColor")
            }
            appContext = arguments.getString("AppContext")
            loadInitialInternal = arguments.getBoolean("loadInitialInternal", true)
            subContent = arguments.getInt("SUB_CONTENT")
            dialogBundle = arguments.getBundle("DialogBundle")
        }

        val view: View = inflater.inflate(R.layout.fragment_webview, container, false)

        overlayLayout = view.findViewById(R.id.layout_buttons)
        backButton = overlayLayout?.findViewById(R.id.back_button_overlay)
        forwardButton = overlayLayout?.findViewById(R.id.forward_button_overlay)

        // Paired with setRestricted(false) in onDetach.
        ApiManager.getInstance().setRestricted(true)

        val progressBar = view.findViewById<ProgressBar>(R.id.loading_progress)
        UiHelpers.setProgressBarColor(progressBar)
        // Hardware acceleration is enabled on the host window to match the hardware layer set on
        // the WebView below.
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        webView = view.findViewById<WebView>(R.id.web_view)
        webView?.setBackgroundColor(backgroundColor)

        if (webView != null) {
            // Lets page script request new windows, which the chrome client then receives.
            webView?.settings?.setSupportMultipleWindows(true)
        }

        blocker = view.findViewById(R.id.content_blocker)

        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        setupWebClients(progressBar, blocker, loadInitialInternal)

        // Remote WebView debugging is enabled only for non-release build types.
        if (BuildConfig.BUILD_TYPE != BuildType.RELEASE.label) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        webView?.settings?.javaScriptEnabled = true
        // Third-party cookies are accepted for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView?.settings?.domStorageEnabled = true

        context?.let {
            webView?.let { webView -> DisplayHelper.prepareWebView(it, webView) }
        }

        // The bridge gets its listener and this fragment as callback before addJavascriptInterface
        // and loadUrl, so the first loaded page can already call it.
        jsBridge = JsBridge(requireActivity())

        webView?.let {
            val jsBridgeManager = JSBridgeManager(requireContext(), it)
            jsBridge?.setListener(jsBridgeManager)
        }

        jsBridge?.setCallback(this)
        jsBridge?.let {
            // Page script sees the bridge as the global object "Android".
            webView?.addJavascriptInterface(it, "Android")
        }

        // The raw argument URL is rewritten through UiHelpers.getLinkUri before loading.
        url = url?.let {
            "${UiHelpers.getLinkUri(context, it, false)}"
        }

        if (appContext != null && appContext == "contractRenewal") {
            showExitDialog = true
        }

        // Runs after subContent is read from the arguments, which decides whether the overlay is
        // shown.
        setupNavigationButtons()

        context?.let { context ->
            if (DisplayHelper.isDarkMode(context)) {
                // The parameter is joined with "&", so it extends a query string already present
                // in the URL.
                url += "&darkMode=true"
            }
        }

        // A missing URL loads an empty string.
        webView?.loadUrl(url ?: "")

        return view
    }

    override fun onOpenAppDeepLink(deepLink: String?) {
        // The decoded link's last path segment picks the tab: "meine-services" gives 3, anything
        // else gives 4.
        val rawTab = resolveDeeplinkTarget(Uri.parse(Uri.decode(deepLink)))

        val destination = Uri.parse(Uri.decode(deepLink))

        Timber.i(
            "Class name : GenericWebviewFragment | Method : bridgeHandleNavigation | PopToRoot To : ${destination.lastPathSegment} "
        )

        // The hosting activity is finished before the tab change is requested.
        activity?.finish()

        NavigationManager.changeTab(
            context,
            rawTab
        )
    }

    override fun onCtaPromo(data: CTAPromoData) {
        Timber.d("onCTACall")
        Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName} | Method : onCTACall")
        // Only type "ctaMyPromoConfirm" triggers back handling; the Boolean result of
        // isOverlayEnabled is ignored here.
        if (data.type != null && data.type == "ctaMyPromoConfirm") {
            isOverlayEnabled()
        }
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(bundle: Bundle?) = GenericWebviewFragment().apply {
            // A null bundle is replaced by an empty one, so arguments are never null and every
            // argument lookup falls back to its default.
            arguments = bundle ?: Bundle()
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Home is ignored while detached; without the exit dialog a regular back press is
        // dispatched, otherwise isOverlayEnabled decides. Returning false for other items leaves
        // them to other menu providers.
        when (menuItem.itemId) {
            android.R.id.home -> {
                if (activity == null || !isAdded) {
                    return true
                }
                if (!showExitDialog) {
                    Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName} | Method : onMenuItemSelected | activity?.onBackPressedDispatcher?.onBackPressed()")
                    activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName} | Method : onMenuItemSelected | onBackPressed()")
                    isOverlayEnabled()
                }
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        // The toolbar is rebuilt on every resume from the arguments, with ActionBarIcon defaulting
        // to 2 and the title to an empty string.
        arguments?.let { arguments ->
            setupToolbar(
                arguments.getInt("ActionBarIcon", 2),
                arguments.getString("FragmentToolbar", "")
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view lifecycle and RESUMED state, so the provider is active only while the
        // view is resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)

        // Only the transfer-SIM item's action-view title is changed; other items keep what the
        // base class set.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)

            if (item.itemId == R.id.abbTransferSimCard) {

                val actionView = item.actionView
                if (actionView != null) {
                    (actionView.findViewById<View>(R.id.actionBarTitle) as TextView)
                        .text = WordingManager.getInstance().lookup("", "")
                }
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var url = ""

        arguments?.let { args ->

            args.getString("FragmentToolbar", "")
            args.getString("WebViewUrl", "")?.let {
                url = args.getString("WebViewUrl", "")
            }
        }

        // Screen tracking uses the host activity's class name, or "no_activity" when detached, and
        // an empty URL when arguments are missing.
        val screenType = activity?.javaClass?.simpleName ?: "no_activity"

        ScreenTracking.trackScreenView(
            requireContext(),
            screenType,
            "${javaClass.simpleName}_",
            url
        )
    }

    /**
     * Checked in order: "confirmPage" finishes and pops to root, then the exit dialog if both flag
     * and bundle are set, else the base class. For example, "contractRenewal" with a DialogBundle
     * shows the dialog and returns true; without the bundle the base class handles it.
     */
    override fun isOverlayEnabled(): Boolean {

        return if (appContext != null && appContext == "confirmPage") {
            activity?.finish()
            Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName} | Method : onBackPressed | popToRoot To: Status Fragment")
            NavigationManager.popToRoot(context, 0, true)
            true
        } else if (showExitDialog && dialogBundle != null) {
            showBackPressDialog()
            true
        } else {
            Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName} | Method : onBackPressed | super.onBackPressed()")
            super.isOverlayEnabled()
        }
    }

    private fun showBackPressDialog() {
        // The main button dials the hotline in the "contractRenewal" dialog and leaves otherwise;
        // the third button leaves only in that dialog. Leaving clears showExitDialog first so
        // later back handling here does not reopen the dialog.
        val callback = object : DialogManager.OnDialogButtonClickListener {
            override fun onButtonClick(
                activity: Activity, dialogId: String?,
                button: View
            ) {
                when (button.id) {
                    R.id.dialog_btn_main -> if (dialogId == "contractRenewal") {
                        Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName} | Method : showBackPressDialog | dialog_btn_main Clicked | dialogId: contractRenewal")
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse(
                            "tel:" + WordingManager.getInstance().lookup(getString(R.string.contract_renewal_hotline))
                        )
                        val context = this@GenericWebviewFragment.context
                        // The dial intent starts only if some activity resolves it, so devices
                        // without a dialer do nothing.
                        if (context != null && intent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(intent)
                        }
                    } else {
                        Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName}  | Method : showBackPressDialog | dialog_btn_main Clicked | dialogId: !contractRenewal")
                        showExitDialog = false
                        (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                    }

                    R.id.dialog_btn_third -> if (dialogId == "contractRenewal") {
                        Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName}  | Method : showBackPressDialog | dialog_btn_third Clicked")
                        showExitDialog = false
                        (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                    }
                }
            }

            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}
        }
        activity?.let {
            Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName} |Method : showBackPressDialog | showDialog")
            // Nothing is shown when the fragment is detached or no dialog bundle was passed.
            dialogBundle?.let { it1 -> DialogManager.showDialog(it, it1, callback) }
        }
    }


    // Maps the deeplink's last path segment to a navigation tab index.
    private fun resolveDeeplinkTarget(uri: Uri): Int {
        if (uri.pathSegments.size > 0) {
            // Concatenation turns a null segment into the text "null", which matches no case and
            // falls through to tab 4.
            val lastSegment = "" + uri.lastPathSegment
            Timber.tag("Deeplink").d("lastSegment: %s", lastSegment)

            when (lastSegment) {
                "meine-services" -> return 3

                "meine-daten" -> return 4
            }
        }
        // Links without path segments, or with unknown ones, also resolve to tab 4.
        return 4
    }


    private fun trackLinkClick(data: TrackingData) {
        val moduleType =
            data.trackingDataModel?.pixelData?.moduleType ?: ""
        val linkTitle = data.trackingDataModel?.pixelData?.linkTitle ?: ""
        // Joins module type and link title with a colon; if both are missing, the content is just
        // ":".
        val content = "$moduleType:$linkTitle"
        TrackingManager.getInstance(requireContext()).trackButtonClick(content)
    }

    private fun trackPageView(trackingData: TrackingData) {
        // Tariff and device stay "unknown" unless a matching product is found; form fields default
        // to empty.
        var tariff: String = "unknown"
        var device: String = "unknown"
        var formName: String = ""
        var formStepNr: String = ""
        var formStepName: String = ""
        var formType: String = ""

        trackingData.trackingDataModel?.pixelData?.let {
            formName = it.formName ?: ""
            formStepNr = it.formStepNr ?: ""
            formStepName = it.formStepName ?: ""
            formType = it.formType ?: ""
            // Only the first proposition is read, and for several products of the same type the
            // last one wins.
            val propositionDataModel = it.proposition?.firstOrNull()
            propositionDataModel?.product?.let { prod ->
                if (propositionDataModel != null && prod.isNotEmpty()) {
                    val len = prod.size
                    for (e in 0 until len) {
                        val product = prod[e]
                        if (product.type != null && product.type == "post-paid tariff") {
                            tariff = product.name ?: ""
                        }
                        if (product.type != null && product.type == "device") {
                            device = product.name ?: ""
                        }
                    }
                }
            }
        }
        val data: HashMap<String, String> = HashMap()
        data["FormStatus"] = formType
        data["screenType"] = "form"

        data["o.TariffName"] = tariff
        data["o.DeviceName"] = device

        // Nothing is tracked without a form name; step "1" maps to the summary page, every other
        // step to confirmation.
        if (formName.isNotEmpty()) {
            val pageName: String = if (formStepNr == "1")
                "tariff:contract extension:summary"
            else
                "tariff:contract extension:confirmation"

            context?.let { TrackingManager.getInstance(it)
                .trackFormStep(pageName, formType, formName, formStepNr, formStepName, data) }
        }
    }

    override fun onTrackingData(data: TrackingData?) {
        if (data != null) {
            // Only "pageview" and "link click" payloads are tracked; other types and null data are
            // ignored.
            if (data.trackingDataModel?.type == "pageview") {
                trackPageView(data)
            }
            if (data.trackingDataModel?.type == "link click") {
                trackLinkClick(data)
            }
        }
    }

    override fun onDetach() {
        Timber.i("Class name : ${GenericWebviewFragment::class.java.simpleName} | Method : onDetach")
        // Releases the restriction set in onCreateView and drops the bridge listener before the
        // base detach runs.
        ApiManager.getInstance().setRestricted(false)
        jsBridge?.clearListener()
        super.onDetach()

    }

    override fun onContractRenewalSuccess() {
        // After a successful renewal, back presses no longer show the exit dialog and the overlay
        // buttons are hidden and inert.
        showExitDialog = false
        backButton?.visibility = View.GONE
        forwardButton?.visibility = View.GONE
        backButton?.setOnClickListener(null)
        forwardButton?.setOnClickListener(null)
    }

    override fun updateNavigationButtons() {
        // Both buttons are dimmed first and restored per available history; with no WebView they
        // stay dimmed.
        backButton?.alpha = 0.5f
        forwardButton?.alpha = 0.5f
        webView?.let {
            if (it.canGoForward()) {
                forwardButton?.alpha = 1f
            }
            if (it.canGoBack()) {
                backButton?.alpha = 1f
            }
        }
    }

}
