/*
 * Launches the app: it shows the splash screen, sets up the Adobe Mobile Core SDK, loads wording,
 * FAQ and dialog data through RxJava subscriptions, and routes incoming deep links. onCreate
 * checks that the logo drawable loads, and if it does not, it shows an update screen and stops.
 * Otherwise subscribeServices starts the textbook request, and that subscriber calls init().
 * init() either shows StartFragment and hands over any waiting deep link, or opens
 * BottomNavActivity when a session cookie exists. onNewIntent stores link state in deepLinkUrl,
 * pendingSegment or deepLinkData, and calls init() itself once initDone is true. Links with code
 * 35 are first matched against a server list of source/target pairs.
 */
package de.elralia.android.ui.activities

import app.service.ElraliaApiService

import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import com.google.gson.Gson

import app.session.AppConfig
import app.session.DialogsDataManager
import app.session.ServiceDataManager

import de.elralia.android.ElraliaApplication
import de.elralia.android.R
import de.elralia.android.model.apimodel.DeepLinkApiData
import de.elralia.android.model.apimodel.DeepLinkItem
import de.elralia.android.model.apimodel.DialogsData
import de.elralia.android.model.apimodel.ParcelableBundle
import de.elralia.android.model.apimodel.ServiceData
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.DeeplinkHandler
import de.elralia.android.model.singleton.DialogManager
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.BaseToolbarFragment
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.fragment.start.StartFragment
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.BuildType

import app.image.JsonHelper
import app.image.SecurityChecks

import app.navigation.HeadRequestTask
import app.navigation.LogoutReceiver
import app.navigation.NavigationHelper

import de.elralia.android.receiver.ConnectivityReceiver

import timber.log.Timber

import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

import retrofit2.adapter.rxjava.Result

import rx.Subscriber
import rx.Subscription
import rx.subscriptions.Subscriptions

import app.callback.ActivityCallback

/**
 * Implements ActivityCallback so other components can ask it to refresh the start screen through
 * refreshStartFragment.
 */
@Suppress("NestedBlockDepth")
class MainElraliaActivity : BaseActivity2(), ActivityCallback {

    /**
     * Registered for connectivity broadcasts in onResume and unregistered in onPause.
     */
    var networkReceiver: ConnectivityReceiver? = null

    /**
     * Parsed deep link waiting for init() to route it. It is cleared after routing, except on the
     * code 35 path, where it stays until routeDeepLink has used it.
     */
    private var deepLinkData: ParcelableBundle? = null

    /**
     * Listens for the local "logout-event" broadcast between onResume and onPause.
     */
    private var localReceiver: LogoutReceiver? = null

    /**
     * Set by handleDeepLinkUri. While false, onNewIntent tries to follow a redirect of the link
     * instead.
     */
    private var isDeepLinkHandled: Boolean = false

    /**
     * Set by initService. Every subscribe method does nothing while it is null.
     */
    private var dataService: ElraliaApiService? = null

    /**
     * False until the first init() run. Until then onNewIntent only records deep-link state, and
     * the textbook subscriber triggers routing.
     */
    private var initDone: Boolean = false

    /**
     * Source/target pairs from the deep-link API, read by routeDeepLink.
     */
    var deepLinkItems: List<DeepLinkItem>? = null

    var stateFlag: Boolean = false

    var bottomView: View? = null

    var overlayView: View? = null

    /**
     * Raw link from the latest intent's data or its "deeplink" extra. resolveRedirect compares the
     * redirect result with it.
     */
    var deepLinkUrl: String? = null

    /**
     * Each subscribe method replaces one of these and first unsubscribes a still-active previous
     * one, so at most one request of each kind stays live.
     */
    private var configSubscription: Subscription? = Subscriptions.empty()
    private var sessionSubscription: Subscription? = Subscriptions.empty()
    private var defaultServiceSubscription: Subscription? = Subscriptions.empty()
    private var callForwardingSubscription: Subscription? = Subscriptions.empty()

    /**
     * Last path segment of a link that DeeplinkHandler supports directly. While it is non-empty,
     * init() calls handlePasswordReset instead of handleDeeplink and then empties it.
     */
    private var pendingSegment = ""

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The main content frame and the overlay container are checked separately; an overlay
        // always takes the back press first.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.elraliaFrameLayout)
        val existingOverlay = supportFragmentManager.findFragmentById(R.id.fragment_overlay)
        if (existingOverlay != null) {
            ElraliaFragmentManager.getInstance()
                .removeFragment(this@MainElraliaActivity, existingOverlay, 3)
        } else if (currentFragment is StartFragment) {
            finish()
        } else {
            val currentFormFragment =
                supportFragmentManager.findFragmentById(R.id.fragmentContainerView)
            // A FormFragment that handles the press itself consumes it, and nothing else runs.
            if (currentFormFragment is FormFragment && currentFormFragment.isBackPressHandledInsideFragment(null)) {
                Timber.d("onBackPressed")
            } else {
                if (currentFormFragment is BaseToolbarFragment && currentFormFragment.isAdded) {
                    // A toolbar fragment with an overlay enabled, or with no view, consumes the
                    // press without any action.
                    if (!currentFormFragment.isOverlayEnabled() && currentFormFragment.view != null) {
                        val overlayRestored =
                            ElraliaFragmentManager.getInstance().restoreFragment(this@MainElraliaActivity)
                        val sessionCookie = SecurePrefs
                            .getString(applicationContext, "APP_SESSION_COOKIE_VALUE", null)
                        // If no saved fragment was restored and there is no session cookie,
                        // nothing logged-in is left to go back to. The start screen replaces the
                        // main frame, and the method returns before the dispatcher runs.
                        if (!overlayRestored && TextUtils.isEmpty(sessionCookie)) {
                            ElraliaFragmentManager.getInstance().replaceFragmentByTag(
                                this@MainElraliaActivity,
                                "StartFragment",
                                50,
                                R.id.elraliaFrameLayout,
                                2,
                                null
                            )
                            return
                        }
                        try {
                            onBackPressedDispatcher.onBackPressed()
                        } catch (e: Exception) {
                        }
                    }
                    return
                }
                // For any other fragment, a saved fragment is restored first, then default back
                // handling runs.
                ElraliaFragmentManager.getInstance().restoreFragment(this@MainElraliaActivity)
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            setTheme(R.style.AppTheme)
        }
        super.onCreate(savedInstanceState)
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen decorations, so content
        // can draw under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        DialogManager.init()
        SecurityChecks.warnIfRooted(this)

        // The drawable is null both when it is missing and when loading throws. In either case
        // showUpdateScreen replaces the content, and onCreate returns before any SDK, service or
        // receiver is set up.
        var isSupported: Drawable? = null
        try {
            isSupported = ContextCompat.getDrawable(this, R.drawable.logo)
        } catch (e: Exception) {
            isSupported = null
        } finally {
            // Without the logo drawable the app cannot run, so ask for an update instead
            if (isSupported == null) {
                showUpdateScreen()
            }
        }

        if (isSupported == null) {
            return
        }

        // Mobile Core is bound to the application. The environment id is chosen by comparing the
        // release build type label.
        MobileCore.setApplication(ElraliaApplication.instance)
        MobileCore.configureWithAppID(
            if ("release" != BuildType.RELEASE.label) {
                "YOUR_AEP_DEVELOPMENT_ENVIRONMENT_ID"
            } else {
                "YOUR_AEP_PRODUCTION_ENVIRONMENT_ID"
            }
        )

        // The completion callback only logs that the SDK is ready.
        MobileCore.registerExtensions(
            listOf(
                Identity.EXTENSION,
                Signal.EXTENSION,
                Lifecycle.EXTENSION,
                UserProfile.EXTENSION,
                Analytics.EXTENSION
            )
        ) { o -> onMobileCoreInitialized(o) }

        setContentView(R.layout.activity_oteloactivity)
        overlayView = findViewById(R.id.overlay_view)
        bottomView = findViewById(R.id.bottomNavContainerView)

        // Service subscriptions start before the launch intent is handled. If init() has not run
        // yet, onNewIntent only stores the link and init() routes it later; if init() already ran,
        // onNewIntent calls it again.
        subscribeServices()
        networkReceiver = ConnectivityReceiver(this)
        localReceiver = LogoutReceiver(this)
        // Sends the launch intent through the same deep-link path as later intents.
        onNewIntent(intent)
        // Downloads the start screen image in advance so StartFragment can use it.
        UiHelpers.downloadImage(
            this,
            "Startscreen-Image.jpeg",
            getString(R.string.start_image_base_url_url),
            null,
            null
        )
    }

    /**
     * By default the button opens the app's system settings. If the store app
     * (com.android.vending) is installed with a version code at or above the threshold, the title
     * and button switch to update wording and the button opens the store. If the store app is not
     * installed, NameNotFoundException leaves the settings variant in place.
     */
    private fun showUpdateScreen() {
        setContentView(R.layout.activity_update_screen)

        val title: CustomTextView = findViewById(R.id.dialog_title)
        val iconRight: CustomTextButton = findViewById(R.id.btn_continue)
        iconRight.setOnClickListener { v -> openAppSettings(v) }

        try {
            val pInfo = packageManager.getPackageInfo("com.android.vending", 0)
            val versionCode = pInfo.versionCode
            if (versionCode >= 81302300) {
                title.setTextFromResource(R.string.dialog_update_title)
                iconRight.setArrowText(getString(R.string.dialog_update_button))
                iconRight.setOnClickListener { v -> openStore(v) }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // nothing to do in this case
        }
    }

    private fun openStore(view: View) {
        UiHelpers.openAppStore(this)
    }

    /**
     * Runs HeadRequestTask on a single-thread executor and loops on the future until it is done or
     * cancelled. If the result equals the original link, there was no redirect. In that case the
     * link and the current auth token are packed into a bundle and parsed as "unknown-url".
     * Otherwise a new intent with the same action and the redirect target is fed back through
     * onNewIntent, so the target is parsed like any incoming link. Exceptions from get() are
     * logged and leave the state unchanged.
     */
    fun resolveRedirect() {
        val url = Uri.parse(deepLinkUrl)
        try {
            val executor = Executors.newSingleThreadExecutor()
            val futureTask = FutureTask(HeadRequestTask(url))
            executor.execute(futureTask)
            // Wait until the redirect lookup has finished or was cancelled
            while (!futureTask.isCancelled) {
                if (futureTask.isDone) {
                    Timber.d("Redirect: %s", futureTask.get())
                    if (deepLinkUrl == futureTask.get()) {
                        val bundle = Bundle()
                        bundle.putString("url", futureTask.get() as String?)
                        bundle.putString("cid", AppConfig.getAuthToken())

                        deepLinkData = DeeplinkHandler
                            .parseDeeplink("unknown-url", null, bundle)
                    } else {
                        val activityIntent = Intent().apply {
                            action = intent.action
                            data = Uri.parse(futureTask.get() as String?)
                        }
                        onNewIntent(activityIntent)
                    }
                    break
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the textbook and both FAQ requests, clears the navigation session and pauses
        // lifecycle tracking.
        configSubscription?.unsubscribe()
        defaultServiceSubscription?.unsubscribe()
        callForwardingSubscription?.unsubscribe()

        NavigationHelper.clearSession()
        MobileCore.lifecyclePause()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents without an action, and actions other than MAIN or VIEW, are ignored.
        val action: String = intent.action ?: return
        if (
            action != "android.intent.action.MAIN" &&
            action != "android.intent.action.VIEW"
        ) {
            return
        }
        deepLinkUrl = intent.dataString
        // Fall back to the deeplink passed as an extra
        if (deepLinkUrl == null) {
            deepLinkUrl = intent.getStringExtra("deeplink")
        }

        // Push handling runs for every accepted intent, even when there is no link.
        NavigationHelper.handlePushIntent(intent)

        if (deepLinkUrl?.isNotEmpty() == true) {
            val uri = deepLinkUrl!!.toUri()
            uri.getQueryParameter("c_id")?.also { cId -> AppConfig.setAuthToken(cId) }

            Timber.tag("Deeplink").d("onNewIntent: %s", uri.toString())

            handleDeepLinkUri(uri, deepLinkUrl)
            if (!isDeepLinkHandled) {
                resolveRedirect()
            }

            // After the first init(), a new link is routed at once. Before that, the textbook
            // subscriber's init() call routes it.
            if (initDone) {
                init()
            }
        }
    }

    /**
     * Links without path segments leave both deepLinkData and isDeepLinkHandled unchanged. A
     * supported last segment sets the user agent, stores email_token as the contract id and
     * remembers the segment for init(). Any other link goes through NavigationHelper.splitDeepLink
     * and counts as handled only when that returns data.
     */
    fun handleDeepLinkUri(uri: Uri, deeplink: String?) {
        if (uri.pathSegments.isNotEmpty()) {
            val lastSegment = "${uri.lastPathSegment}"
            Timber.tag("Deeplink").d("lastSegment: %s", lastSegment)
            if (DeeplinkHandler.isSupportedDeeplink(lastSegment)) {
                AppConfig.setUserAgent("account:change password")
                // The string template turns a missing email_token into the text "null" rather than
                // a null value.
                val token = "${uri.getQueryParameter("email_token")}"
                UserDataManager.getInstance().contractId = token
                pendingSegment = lastSegment
                isDeepLinkHandled = true
            } else {
                deepLinkData =
                    NavigationHelper.splitDeepLink(uri, deeplink)
                isDeepLinkHandled = (deepLinkData != null)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MobileCore.lifecyclePause()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is only logged.
        networkReceiver?.let {
            try {
                unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
            }
        }

        if (localReceiver != null) {
            try {
                val broadcastManager = LocalBroadcastManager.getInstance(applicationContext)
                broadcastManager.unregisterReceiver(localReceiver!!)
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
            }
        }
    }

    override fun refreshStartFragment() {
        // Acts only when a StartFragment with that tag exists and is visible.
        val fragment = supportFragmentManager.findFragmentByTag("StartFragment") as StartFragment?
        if (fragment?.isVisible == true) {
            fragment.showLoginPage(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches dialog data again on every resume unless it is already loaded.
        subscribeSessionState()
        // A "showDialog" extra on the launching intent shows the confirm dialog.
        if (intent.getBooleanExtra("showDialog", false)) {
            NavigationHelper.showConfirmDialog(this)
        }
        MobileCore.setApplication(ElraliaApplication.instance)
        // Lifecycle tracking restarts with app data from TrackingManager, pairing with
        // lifecyclePause in onPause.
        val data = TrackingManager.getInstance(this).buildAppData()
        MobileCore.lifecycleStart(data)
        NavigationHelper.updateAnalyticsConsent(this)
        NavigationHelper.resetSessionState(this)
        // Both receivers are registered here and unregistered in onPause, so they only receive
        // while the activity is in the foreground.
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, filter)
        val intentFilter = IntentFilter()
        intentFilter.addAction("logout-event")
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(localReceiver!!, intentFilter)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // From TRIM_MEMORY_UI_HIDDEN upward, which covers the UI being hidden and more severe
        // levels, the session and the tracking buffer are cleared.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            NavigationHelper.clearSession()
            TrackingManager.getInstance(applicationContext).clearBuffer()
        }
    }

    /**
     * On the first call, with no session cookie, it shows StartFragment and then handles a pending
     * segment or a stored deep link. With a cookie it starts BottomNavActivity with no transition
     * animation and finishes, without routing deep links here. Later calls route directly: a
     * pending segment first, then deepLinkData, with code 35 links resolved through the deep-link
     * API.
     */
    fun init() {
        Timber.tag("Deeplink")
            .d("onNewIntent init deeplink: $pendingSegment mInitDone: $initDone")
        if (!initDone) {
            val sessionCookie = SecurePrefs
                .getString(applicationContext, "APP_SESSION_COOKIE_VALUE", null)
            if (TextUtils.isEmpty(sessionCookie)) {
                ElraliaFragmentManager.getInstance().replaceFragmentByTag(
                    this@MainElraliaActivity,
                    "StartFragment",
                    -1,
                    R.id.elraliaFrameLayout,
                    0,
                    null
                )

                if (pendingSegment.isNotEmpty()) {
                    DeeplinkHandler.handlePasswordReset(this@MainElraliaActivity, pendingSegment)
                    pendingSegment = ""
                } else {
                    deepLinkData?.also {
                        DeeplinkHandler.handleDeeplink(this, it)
                        deepLinkData = null
                    }
                }
            } else {
                val bottomNavIntent = Intent(this, BottomNavActivity::class.java)
                startActivity(bottomNavIntent)
                overridePendingTransition(R.anim.nothing, R.anim.nothing)
                finish()
            }
            // Set even when the activity has just been finished, so a following onNewIntent takes
            // the later-call path.
            initDone = true
        } else {
            if (pendingSegment.isNotEmpty()) {
                DeeplinkHandler.handlePasswordReset(this@MainElraliaActivity, pendingSegment)
                pendingSegment = ""
                return
            }
            deepLinkData?.also {
                // Deep links with code 35 are not routed directly. The mapping list is fetched,
                // and deepLinkData stays set for routeDeepLink to use.
                if (deepLinkData!!.code == 35) {
                    val deepLinkApiService = ElraliaApiService.getInstance().getDeepLinks()
                    ApiManager.getInstance()
                        .enqueue(deepLinkApiService, createDeepLinkSubscriber(), false)
                    // Marks the full-screen spinner as shown; hideLoadingSpinner clears the flag
                    // again.
                    SecurePrefs.putBoolean(
                        this,
                        "SHOW_FULL_SCREEN_SPINNER",
                        true
                    )
                    return
                }
                DeeplinkHandler.handleDeeplink(this@MainElraliaActivity, deepLinkData)
                deepLinkData = null
            }
        }
    }

    /**
     * The request is keyed by "GET_DEEPLINK_API_DATA". Errors send the stored deep link to the
     * browser. A null response ends handling without action. A success with a body stores the
     * items and calls routeDeepLink. A missing body or a non-success code opens the browser and
     * hides the spinner.
     */
    fun createDeepLinkSubscriber(): ApiSubscriber {
        return object : ApiSubscriber(
            this,
            ApiManager.getInstance().buildKey(
                this@MainElraliaActivity,
                "GET_DEEPLINK_API_DATA"
            ),
            null
        ) {
            override fun onError(e: Throwable) {
                super.onError(e)
                DeeplinkHandler.deeplinkToBrowser(
                    this@MainElraliaActivity,
                    deepLinkData
                )
            }

            override fun onNext(deepLinkApiDataObject: Any?) {
                handleResult(deepLinkApiDataObject as Result<DeepLinkApiData>?)
            }

            private fun handleResult(deepLinkApiDataResult: Result<DeepLinkApiData>?) {
                // The base subscriber sees the result before the response is read.
                super.onNext(deepLinkApiDataResult)
                val response = deepLinkApiDataResult?.response()
                if (response == null) {
                    return
                }
                if (ResponseCacheHelper
                        .isSuccessCode(response.code())
                ) {
                    val deepLinkApiData = deepLinkApiDataResult.response()!!.body()
                    if (deepLinkApiData != null) {
                        deepLinkItems = deepLinkApiData.data
                        routeDeepLink()
                    } else {
                        DeeplinkHandler.deeplinkToBrowser(
                            this@MainElraliaActivity,
                            deepLinkData
                        )
                        hideLoadingSpinner()
                    }
                } else {
                    DeeplinkHandler.deeplinkToBrowser(
                        this@MainElraliaActivity,
                        deepLinkData
                    )
                    hideLoadingSpinner()
                }
            }
        }
    }

    fun routeDeepLink() {
        var targetUrl = deepLinkData?.extras?.getString("url")
        targetUrl = targetUrl?.let { Uri.parse(it).encodedPath }
        deepLinkItems?.forEach { item ->
            if (item == null || item.source?.let { targetUrl?.contains(it) } != true) {
                return@forEach
            }
            val overrideUri = Uri.parse(item.target)
            handleDeepLinkUri(overrideUri, item.target)
            DeeplinkHandler.handleDeeplink(this@MainElraliaActivity, deepLinkData)
            hideLoadingSpinner()
            return
        }
        DeeplinkHandler.deeplinkToBrowser(this@MainElraliaActivity, deepLinkData)
        hideLoadingSpinner()
    }

    fun hideLoadingSpinner() {
        // Clears the flag, then tells local listeners through the "BROADCAST_LOADING" broadcast.
        SecurePrefs.putBoolean(this, "SHOW_FULL_SCREEN_SPINNER", false)
        val internetBroadcastIntent = Intent("BROADCAST_LOADING")
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(internetBroadcastIntent)
    }

    /**
     * Requests the textbook wording. The subscriber calls init() from both onNext and onError, so
     * startup continues even when the wording fails to load.
     */
    fun subscribeDataUpdates() {
        dataService?.also { service ->
            if (configSubscription?.isUnsubscribed == false) {
                configSubscription?.unsubscribe()
            }

            val subscriber: Subscriber<*> = createSessionSubscriber()
            configSubscription = service.getTextbook(subscriber).subscribe(subscriber)
        }
    }

    fun createSessionSubscriber(): Subscriber<*> {
        return object : Subscriber<Any?>() {
            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                Timber.e(e)
                initActivity(this@MainElraliaActivity)
            }

            override fun onNext(o: Any?) {
                val gson: Gson = Gson()
                // A String payload is used as is; any other object is first serialised to JSON
                // with Gson so JsonHelper can parse it into a map.
                val json: String = o as? String ?: gson.toJson(o)

                val textData = JsonHelper.parseToMap(json)

                // set textbook data to wording manager
                WordingManager.getInstance().setTextMap(textData)

                initActivity(this@MainElraliaActivity)
            }
        }
    }

    fun subscribeSessionState() {
        dataService?.also { service ->
            if (sessionSubscription?.isUnsubscribed == false) {
                sessionSubscription?.unsubscribe()
            }

            // Dialog data is fetched only while DialogsDataManager has none.
            if (!DialogsDataManager.getInstance().isDialogs) {
                val subscriber: Subscriber<*> = createDialogsSubscriber()
                sessionSubscription = service.getDialogs().subscribe(subscriber)
            }
        }
    }

    fun createDialogsSubscriber(): Subscriber<*> {
        return object : Subscriber<DialogsData?>() {
            /**
             * On failure it falls back to the bundled "dialogs.json" asset. A missing or empty
             * asset stores null dialogs.
             */
            override fun onError(e: Throwable) {
                val gson = JsonHelper.getGson()

                val json: String? =
                    UiHelpers.readHtmlAsset(this@MainElraliaActivity, "dialogs.json")

                val dialogsData: DialogsData? = if (!TextUtils.isEmpty(json)) {
                    gson.fromJson(json, DialogsData::class.java)
                } else {
                    null
                }

                DialogsDataManager.getInstance().setDialogs(dialogsData)

                Timber.e(e)
            }

            override fun onCompleted() {}

            override fun onNext(dialogsData: DialogsData?) {
                // A null emission leaves existing dialogs unchanged.
                if (dialogsData != null) {
                    DialogsDataManager.getInstance().setDialogs(dialogsData)
                }
            }
        }
    }

    /**
     * Creates the API service, starts the textbook request, then requests the "default" and
     * "call-forwarding" FAQ sets. Each set is requested only when its ServiceDataManager has no
     * data yet, so cached sets are not fetched again.
     */
    fun subscribeServices() {
        initService()
        subscribeDataUpdates()
        dataService?.also { service ->

            if (defaultServiceSubscription?.isUnsubscribed == false) {
                defaultServiceSubscription?.unsubscribe()
            }

            val defaultData: ServiceDataManager? =
                ServiceDataManager.getInstance("default")
            if (!defaultData!!.hasData()) {
                val subscriber = createServiceSubscriber("default")
                defaultServiceSubscription =
                    service.getFaq(subscriber).subscribe(subscriber)
            }

            if (callForwardingSubscription?.isUnsubscribed == false) {
                callForwardingSubscription?.unsubscribe()
            }

            val callForwardingData: ServiceDataManager? =
                ServiceDataManager.getInstance("call-forwarding")
            // A null manager for "call-forwarding" makes this false, so no request is made.
            if (callForwardingData?.hasData() == false) {
                val subscriber = createServiceSubscriber("call-forwarding")
                callForwardingSubscription =
                    service.getCallForwardingFaq(subscriber).subscribe(subscriber)
            }
        }
    }

    /**
     * Stores non-null data under the given name. Errors are only logged, so the set stays empty
     * and is requested again the next time subscribeServices runs.
     */
    fun createServiceSubscriber(name: String): Subscriber<*> {
        return object : Subscriber<ServiceData?>() {
            override fun onError(e: Throwable) {
                Timber.e(e)
            }

            override fun onCompleted() {}

            override fun onNext(serviceData: ServiceData?) {
                if (serviceData != null) {
                    ServiceDataManager.getInstance(name)?.setData(serviceData)
                }
            }
        }
    }

    /**
     * The instance is read again after init so dataService refers to the service as it is after
     * initialisation with the application.
     */
    private fun initService() {
        dataService = ElraliaApiService.getInstance()
        ElraliaApiService.init(application)
        dataService = ElraliaApiService.getInstance()
    }

    fun openAppSettings(@Suppress("UNUSED_PARAMETER") view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Removes every ".dev" from the package name, so "x.y.dev" opens the settings page of
        // "x.y".
        val packageName = this@MainElraliaActivity.packageName.replace(".dev", "")
        val uri = Uri.parse("package:$packageName")
        intent.data = uri
        this@MainElraliaActivity.startActivity(intent)
    }

    companion object {

        fun onMobileCoreInitialized(o: Any?) {
            Timber.tag("LOG_TAG").d("AEP Mobile SDK is initialized")
        }

        /**
         * Lets the anonymous subscribers call init() on the activity they belong to.
         */
        private fun initActivity(activity: MainElraliaActivity) {
            activity.init()
        }
    }
}
