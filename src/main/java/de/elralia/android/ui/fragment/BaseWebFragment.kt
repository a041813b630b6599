/*
 * Hosts a WebView screen that subclasses fill through setupContent, and builds and loads a
 * card-payment widget page into it. onCreateView inflates the layout, installs a
 * progress-reporting WebViewClient whose request interception is handed to a WebViewAssetLoader,
 * enables JavaScript and creates the WebViewHelper. It calls setupContent last, after webView,
 * baseUrl and the helper are assigned. loadPaymentWidget turns a checkout token into HTML through
 * buildPaymentHtml. For the PAYPAL brand it may first fetch a helper script on a background
 * thread, splice it into the page, and then load the page on the main thread. The lifecycle
 * callbacks pause and resume the WebView and the helper, and the resumed flag feeds back-press
 * handling.
 */
package de.elralia.android.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.webkit.WebViewAssetLoader
import de.elralia.android.BuildConfig
import de.elralia.android.R
import de.elralia.android.model.apimodel.FlexModelState
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.utils.BuildType
import de.elralia.android.model.singleton.DialogManager
import timber.log.Timber
import de.elralia.android.model.webview.ElraliaWebChromeClient as ProgressChromeClient
import de.elralia.android.model.webview.ElraliaWebClient as ProgressWebViewClient
import de.elralia.android.model.webview.IElraliaWebClient as WebContentListener
import webhelper.WebViewHelper
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Suppress("PrivatePropertyName", "MaxLineLength", "PrivatePropertyName")
abstract class BaseWebFragment : FormFragment(), MenuProvider,
    WebContentListener, ApiSubscriber.ErrorHandler {

    /**
     * Exposed as a plain Java field and null until onCreateView finds the view. The static
     * renderHtml reaches the WebView through this field on the fragment.
     */
    @JvmField
    var webView: WebView? = null
    @JvmField
    var loadingView: View? = null
    /**
     * Assigned once from the ApiManager singleton in onCreateView. The private setter means only
     * this class can replace it.
     */
    var paymentSession: ApiManager? = null
        private set
    /**
     * Filled from UserDataManager.getUserType before setupContent runs, so subclasses can already
     * read it there.
     */
    var baseUrl: String? = null
        private set
    private var webViewHelper: WebViewHelper? = null
    /**
     * Set to true on each onResume. Nothing in this class sets it back to false, so after the
     * first resume it keeps forcing suppressBackPress on.
     */
    protected var resumed = false
    var flexModelState: FlexModelState? = null

    /**
     * Called at the end of onCreateView, and only when a context is available. The WebView
     * clients, settings and helper are configured by then.
     */
    abstract fun setupContent()

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        // Hide languages switch for this fragment
        menu.findItem(R.id.menu_languages)?.setVisible(false)
    }

    /**
     * MenuProvider entry point that delegates to configureMenu, so subclass overrides still apply.
     * Nothing is inflated here.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Pan mode keeps the focused form field visible above the keyboard without resizing the
        // window.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        paymentSession = ApiManager.getInstance()
        // Bundle.getInt returns 0 when SUB_CONTENT is absent, so screenId becomes 0 in that case.
        arguments?.let { args ->
            screenId = args.getInt("SUB_CONTENT")
        }
        val rootView = inflater.inflate(R.layout.fragment_webview, container, false)
        webView = rootView.findViewById(R.id.webView)
        loadingView = rootView.findViewById(R.id.loading_view)
        val progressBar: ProgressBar = rootView.findViewById(R.id.progress_bar)
        context?.let {
            // Tints the indeterminate spinner with the primary colour, so it draws in that colour
            // instead of its default.
            progressBar.indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(it, R.color.primary),
                PorterDuff.Mode.SRC_IN
            )
            // Only screenId 73 passes true as the web client's last constructor argument. The same
            // id gates the core-URL lookup in loadPaymentWidget.
            val passForAllAssets = screenId == 73
            // Serves bundled assets and resources for request paths under /assets/ and /res/. For
            // any other request the loader returns null, which lets the WebView fetch it normally.
            val assetLoader: WebViewAssetLoader = WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(it))
                .addPathHandler("/res/", WebViewAssetLoader.ResourcesPathHandler(it)).build()
            webView?.setWebViewClient(object :
                ProgressWebViewClient(this@BaseWebFragment, progressBar, loadingView, false, passForAllAssets) {

                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest
                ): WebResourceResponse? {
                    // Replaces the progress client's own interception, so the asset loader alone
                    // decides what is served locally.
                    return assetLoader.shouldInterceptRequest(request.url)
                }
            })
            webView?.setWebChromeClient(ProgressChromeClient(progressBar))

            // JavaScript is required by the payment widget script and by the inline validation
            // code that buildPaymentHtml writes.
            webView?.getSettings()?.let { settings ->
                settings.setJavaScriptEnabled(true)
            }


            // Remote debugging is switched on for every build type whose name differs from the
            // release label.
            if (BuildType.RELEASE.label != BuildConfig.BUILD_TYPE) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
            baseUrl = UserDataManager.getInstance().getUserType(activity)
            // The helper exists only when the layout supplied a WebView. Otherwise pause() and
            // resume() are skipped through the null-safe calls.
            webView?.let { actualWebView ->
                webViewHelper = WebViewHelper(requireActivity(), actualWebView)
            }
            setupContent()
        }

        return rootView
    }


    /**
     * Does nothing without a context. Example: brands "VISA MASTER" loads the page directly.
     * PAYPAL on screen 73 with a stored core URL fetches the helper script first and then loads.
     * PAYPAL in any other case loads directly with the #paypaljs# marker still inside its script
     * tag.
     */
    fun loadPaymentWidget(token: String, brands: String?) {
        context?.let { ctx ->

            return@let let {
                // The checkout token is appended as the checkoutId query parameter of the widget
                // script address.
                val paymentFormUrl = "https://oppwa.com/v1/paymentWidgets.js?checkoutId=$token"

                var customJsString = buildPaymentHtml(paymentFormUrl, brands)

                var customJsUrl: String? = null
                // Used as the base URL, so relative references and the page origin resolve against
                // the widget script's host.
                val url = "https://oppwa.com/v1/paymentWidgets.js"
                if (brands != null && brands == "PAYPAL") {
                    // The core URL is only read for the payment screen
                    customJsUrl = if (screenId == 73) {
                        // The empty default for a missing key is turned into null by the isEmpty
                        // check below.
                        SecurePrefs.getString(ctx, "APP_CORE_URL", "")
                    } else {
                        null
                    }

                    // No separator is inserted, so the stored core URL must end with '/' for the
                    // helper path to form its own segment.
                    customJsUrl = if (!TextUtils.isEmpty(customJsUrl)) {
                        "${customJsUrl}js/paypal-click-helper-oppwa.static.js"
                    } else {
                        null
                    }

                    if (customJsUrl != null) {
                        val helperScriptUrl: String = customJsUrl
                        // A fresh single-thread executor moves the blocking network read off the
                        // main thread. The handler bound to the main looper brings the result back
                        // to it.
                        val executor: ExecutorService = Executors.newSingleThreadExecutor()
                        val handler = Handler(Looper.getMainLooper())

                        // The HTML travels in a one-element array so renderHtml can replace the
                        // entry in place.
                        executor.execute {
                            loadScriptAndRender(
                                helperScriptUrl,
                                handler,
                                arrayOf(customJsString),
                                this,
                                url
                            )
                        }


                    } else {
                        webView?.loadDataWithBaseURL(url, customJsString, "text/html", "UTF-8", null)
                        webView?.refreshDrawableState()
                    }
                } else {
                    // Load the payment form into the WebView
                    webView?.loadDataWithBaseURL(url, customJsString, "text/html", "UTF-8", null)
                    webView?.refreshDrawableState()
                }

            }
        }
    }

    /**
     * Once the fragment has resumed, suppressBackPress is forced to true before delegating. The
     * listener sets it to true on the positive button, which then repeats the back press, or on
     * the neutral button. Other buttons leave it unchanged.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        suppressBackPress = resumed || suppressBackPress
        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            }

            override fun onButtonClick(activity: Activity, data: String?, button: View) {
                if (button.id == R.id.button_positive) {
                    suppressBackPress = true
                    (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                } else if (button.id == R.id.button_neutral) {
                    suppressBackPress = true
                }
            }
        })
    }

    /**
     * Home/up hides the keyboard and performs a back press. The languages item is consumed without
     * any action. Any other id returns false so other providers can handle it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                activity?.let {
                    // Handle back
                    if (activity != null && isAdded) {
                        hideKeyboard()
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }
                }
                return true
            }

            R.id.menu_languages -> {
                return true
            }

            else -> {
                return false
            }
        }
    }

    override fun onPause() {
        super.onPause()

        if (webView != null) {
            // Stops any load in progress before pausing the WebView's timers and scripts.
            webView?.stopLoading()
            webView?.onPause()
        }
        webViewHelper?.pause()
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        resumed = true
        if (webView != null) {
            webView?.onResume()
        }
        webViewHelper?.resume()
    }

    /**
     * Tied to the view lifecycle with RESUMED, so the menu items exist only while the fragment is
     * resumed. They are removed when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MenuHost).addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    /**
     * Assembles the whole page as one string. The head holds the optional marker script, the async
     * widget script and the inlined android.css. The body holds the holder validation function,
     * wpwlOptions, an optional title and the widget form.
     */
    fun buildPaymentHtml(url: String?, brands: String?): String {
        val spannedErrorMessage =
            WordingManager.getInstance().lookup(getString(R.string.wording_credit_card_title))

        var styleSheet = StringBuilder()
        try {
            // Without an activity the stylesheet stays empty. Lines are appended without line
            // breaks, and after an IOException whatever was read so far is still used.
            activity?.let { activity ->
                // android.css is read from the assets folder
                val inputStream: InputStream = activity.getAssets().open("android.css")
                val reader = BufferedReader(InputStreamReader(inputStream))
                var line: String?
                while ((reader.readLine().also { line = it }) != null) {
                    styleSheet.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        var customJsString = ""
        customJsString += """<!doctype html>"""
        customJsString += """<html>"""

        customJsString += """<head>"""
        // Inject JS to the head or css
        if (brands == "PAYPAL") {
            // Placeholder that renderHtml replaces with the fetched helper script text. In every
            // other path it stays as literal text.
            customJsString += "<script >" + "#paypaljs#" + "</script>"
        }
        customJsString += "<script async src=\"$url\" >" + "</script>"
        customJsString += "<style>$styleSheet</style>"
        customJsString += "</head>"

        customJsString += """<body>"""

        customJsString += "<script src=\"https://code.jquery.com/jquery.js\" type=\"text/javascript\"></script>"

        // Rejects holder names shorter than two characters after trimming, marks the field with an
        // error class, appends a hint and returns false.
        customJsString += "<script>function validateHolder(e){ console.log('test');" +
                "                var holder = $('.wpwl-control-cardHolder').val();" +
                "                if (holder.trim().length < 2){" +
                "                    $('.wpwl-control-cardHolder').addClass('wpwl-has-error').after('<div class=\"wpwl-hint wpwl-hint-cardHolderError\">Ungültiger Karteninhaber</div>');" +
                "                    return false;" +
                "                }" +
                "                return true;" +
                "            }</script>"

        // Sets locale, style and placeholder iframe styles. validateHolder is wired both to the
        // pay button click and to onBeforeSubmitCard, which returns the validation result.
        customJsString += "<script> var wpwlOptions = { locale: \"de\", style: \"plain\"," +
                "iframeStyles: {" +
                "                    'card-number-placeholder': {" +
                "                        'color': '#878787'," +
                "                        'font-size': '14px'," +
                "                        'font-family': 'Arial'," +
                "                    }," +
                "                    'cvv-placeholder': {" +
                "                        'color': '#878787'," +
                "                        'font-size': '14px'," +
                "                        'font-family': 'Arial'" +
                "                    }" +
                "                }," +
                " onReady: function(e){ $('.wpwl-form-card').find('.wpwl-button-pay').on('click', function(e){ validateHolder(e); }); }," +
                "               onBeforeSubmitCard: function(e){" +
                "                    return validateHolder(e);" +
                "                }" +
                " } " +
                "</script>"

        // Exact match only: for example, "VISA" alone adds no title text.
        if (brands == "VISA MASTER") {
            customJsString += spannedErrorMessage

            customJsString += "<br><br>"
        }

        // Kotlin string concatenation turns a null brands value into data-brands="null".
        customJsString += "<form action=\"https://payment-app.example\" class=paymentWidgets data-brands=\"" + brands + "\"></form>"

        customJsString += "</body>"

        customJsString += """</html>"""

        return customJsString
    }

    companion object {
        @JvmStatic
        fun loadScriptAndRender(
            jsUrl: String,
            handler: android.os.Handler,
            customJsStringHolder: Array<String>,
            fragment: BaseWebFragment,
            url: String
        ) {
            // Fetch the external JavaScript
            val scriptContent: String? = try {
                val urlObj = java.net.URL(jsUrl)
                BufferedReader(urlObj.openStream().reader()).use { reader ->
                    val stringBuilder = StringBuilder()
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        stringBuilder.append(line).append("\n")
                    }
                    stringBuilder.toString()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } catch (e: Exception) {
                // Failures other than IOException, such as a malformed URL, are logged through
                // Timber instead of printed.
                Timber.d("LoadJSTAsk %s", e.toString())
                null
            }

            // Run the WebView load on the main thread
            handler.post {
                renderHtml(
                    scriptContent,
                    customJsStringHolder,
                    fragment,
                    url
                )
            }
        }

        @JvmStatic
        fun renderHtml(
            scriptContent: String?,
            customJsStringHolder: Array<String>,
            fragment: BaseWebFragment,
            url: String
        ) {
            // A null or empty script leaves the marker in place. Otherwise every occurrence of
            // #paypaljs# in the single array entry is replaced before loading.
            if (!TextUtils.isEmpty(scriptContent)) {
                customJsStringHolder[0] = customJsStringHolder[0].replace("#paypaljs#", scriptContent!!)
            }
            // Load the payment form into the WebView
            fragment.webView?.loadDataWithBaseURL(
                url,
                customJsStringHolder[0],
                "text/html",
                "UTF-8",
                null
            )

            fragment.webView?.refreshDrawableState()
        }
    }
}
