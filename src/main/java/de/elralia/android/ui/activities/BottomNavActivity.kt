/*
 * Hosts the logged-in main screen. A Compose bottom bar picks which RootFragment tab root is
 * visible in one shared container, and each root keeps its own child back stack. onCreate adds the
 * roots (Status visible, the rest hidden) or restores the visible one, starts the background
 * loads, and feeds the launch intent to onNewIntent; other code uses the same intent actions to
 * switch tabs, open, pop or scroll screens, or show a snackbar. selectedTab and mailboxBadge are
 * Compose state read by navigationItems, so writing them redraws the bar. Request results come
 * back through ApiSubscriber objects from the create*Subscriber factories, which route 401s to
 * onHttpError for a session refresh and a retry.
 */
package de.elralia.android.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.image.FeatureAccess
import app.image.JsonHelper
import consent.ConsentDialogHelper
import de.elralia.android.R
import de.elralia.android.features.notifications.domain.NotificationHelper
import de.elralia.android.model.apimodel.ConsentInquiryData
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.DialogsData
import de.elralia.android.model.apimodel.DocumentsData
import de.elralia.android.model.apimodel.PortingStateData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.ServiceData
import de.elralia.android.model.apimodel.TeavaroInfo
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.common.composables.BottomNavigationBar
import de.elralia.android.ui.common.composables.toolbar.Toolbar
import de.elralia.android.ui.fragment.BaseToolbarFragment
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.fragment.RootFragment
import de.elralia.android.ui.fragment.consent.AdConsentFragment
import de.elralia.android.ui.fragment.consent.ConsentInfoFragment
import de.elralia.android.ui.fragment.dashboard.StatusFragment
import de.elralia.android.ui.fragment.dashboard.TariffFragment
import de.elralia.android.ui.fragment.dashboard.status.kwk.KWKFragment
import de.elralia.android.ui.fragment.inbox.InboxFragment
import de.elralia.android.ui.fragment.profile.ProfileFragment
import de.elralia.android.ui.fragment.service.ServiceFragment
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import timber.log.Timber
import navigation.NavigationItem
import com.google.android.gms.common.GoogleApiAvailability
import retrofit2.adapter.rxjava.Result
import rx.Subscriber
import rx.subscriptions.Subscriptions
import app.service.ElraliaApiService
import app.session.DialogsDataManager
import app.session.RequestParams
import app.session.ServiceDataManager
import theme.ThemeColors.kwkRed
import app.util.getLocalizedString
import androidx.core.view.updatePadding
import java.net.HttpURLConnection
import java.util.Calendar

/**
 * Implements ApiSubscriber.ErrorHandler so every subscriber built here (each passes `this` as
 * handler) reports errors to onHttpError, and OnApplyWindowInsetsListener so mainContainer's
 * insets size the bottom placeholder.
 */
class BottomNavActivity : BaseActivity(), ApiSubscriber.ErrorHandler, View.OnApplyWindowInsetsListener {

    val mainContainer: View? by lazy { findViewById(R.id.mainContainer) }
    val bottomBar: ComposeView? by lazy { findViewById(R.id.bottomNavigationBar) }
    val bottomBarPlaceholder: View? by lazy { findViewById(R.id.bottomNavigationPlaceholder) }
    /**
     * Unlike the views above, this is typed non-null, so it must exist in activity_bottom_nav; it
     * is first read in onApplyWindowInsets.
     */
    val fragmentContainerView: ViewGroup by lazy { findViewById(R.id.container_fragments) }
    /**
     * Each tab root is first looked up by tag, so after recreation the instance restored by the
     * FragmentManager is reused instead of a second copy being created; the tag must match the one
     * used in onCreate's add call.
     */
    val fragmentStatus by lazy { supportFragmentManager.findFragmentByTag("StatusFragment") as? RootFragment ?: RootFragment.create(StatusFragment::class.java) }
    /**
     * The KWK root is never looked up by tag and is only added, untagged, by showFragment the
     * first time its tab is shown.
     */
    val fragmentKwk by lazy { RootFragment.create(KWKFragment::class.java) }
    /**
     * Tariff gets an empty params Bundle, and Service below gets SUB_CONTENT 0; the other roots
     * get no params.
     */
    val fragmentTariff by lazy { supportFragmentManager.findFragmentByTag("TariffFragment") as? RootFragment ?: RootFragment.create(TariffFragment::class.java, params = Bundle()) }
    val fragmentMailbox by lazy { supportFragmentManager.findFragmentByTag("InboxFragment") as? RootFragment ?: RootFragment.create(InboxFragment::class.java) }
    val fragmentService by lazy { supportFragmentManager.findFragmentByTag("ServiceFragment") as? RootFragment ?: RootFragment.create(ServiceFragment::class.java, params = Bundle().apply { putInt("SUB_CONTENT", 0) }) }
    val fragmentProfile by lazy { supportFragmentManager.findFragmentByTag("ProfileFragment") as? RootFragment ?: RootFragment.create(ProfileFragment::class.java) }
    private val apiManager: ApiManager by lazy { ApiManager.getInstance() }

    /**
     * The tab root showFragment last made visible; showFragment hides it before showing the next
     * one. On restore it is recomputed as the non-hidden root in the container, and it may be null
     * until then.
     */
    private var currentFragment: RootFragment? = null
    private var apiService: ElraliaApiService? = null
    /**
     * Written to and read from the saved-state Bundle under KEY_CONTAINER; within this class it is
     * only carried across recreation, not otherwise read.
     */
    private var containerState = SparseArray<Parcelable>()
    /**
     * Compose state holding the selected menu id. navigationItems reads it during composition, so
     * each write recomposes the bar, and it is saved under KEY_CURRENT_TAB.
     */
    private var selectedTab = mutableStateOf(R.id.navigationMenuStatus)
    /**
     * Compose badge count for the mailbox item: the documents subscriber sets it to 0 or 1, and
     * selecting the mailbox tab resets it to 0.
     */
    private var mailboxBadge = mutableStateOf(0)

    private var defaultServiceSubscription = Subscriptions.empty()
    private var dialogsSubscription = Subscriptions.empty()
    private var callForwardingSubscription = Subscriptions.empty()
    /**
     * Set by onNewIntent and consumed by the next trackTab call, which then skips one menu-click
     * event, so tab changes caused by intents are not tracked as user clicks.
     */
    private var newIntentReceived = false
    /**
     * Makes registerForPush enqueue registration work at most once per activity instance, even
     * though customer data is reloaded on every resume.
     */
    private var notificationPermissionChecked = false

    /**
     * Assigned in onResume just before registration. onPause unregisters it, and the lifecycle
     * always runs onResume before onPause, so it is initialised by then.
     */
    private lateinit var loadingReceiver: BroadcastReceiver

    /**
     * Starts true and is recomputed by observeScopes from the myfrd/myfrd:read scopes: false once
     * either scope is present.
     */
    var noFriendPermission = true

    /**
     * Registered as a property initialiser because the Activity Result API requires registration
     * before the activity is started. Only a grant enqueues notification registration work; a
     * denial does nothing here.
     */
    val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted) {
                NotificationHelper.enqueueRegistrationWork(this)
            }
        }

    /**
     * Ends the full-screen spinner that onCreate may show. It is registered only between onResume
     * and onPause, so a BROADCAST_LOADING sent while paused is missed and the spinner stays.
     */
    private val loadingBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "BROADCAST_LOADING") {
                showNavigationContent()
                Timber.i("Loading Intent Detected.")
            }
        }
    }

    /**
     * Enabled from the start, so every back press reaches handleBackPress; that method disables it
     * temporarily when the press should go to the dispatcher's next handler instead.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView so the window draws behind the system
        // bars; the toolbar padding and the bottom placeholder sized in onApplyWindowInsets then
        // make room for them.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Passing the activity as LifecycleOwner ties the callback to this activity's lifecycle,
        // so it is removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)
        setContentView(R.layout.activity_bottom_nav)

        // bottom bar
        buildBottomNavigation()

        // window insets are applied for the main container in the below call
        mainContainer?.setOnApplyWindowInsetsListener(this)

        // toolbar top padding
        val toolbar = findViewById<ComposeView>(R.id.composeToolbar)!!
        // The status bar height becomes top padding because edge-to-edge lets content draw under
        // the status bar.
        toolbar.updatePadding(
            top = DisplayHelper.getStatusBarHeight(this)
        )

        //full screen spinner
        val preferencesPrivate = SecurePrefs
        // One-shot flag: it is read and then reset to false, so the spinner shows only on the
        // first create after some other code set it. It is hidden again when BROADCAST_LOADING
        // arrives.
        if (preferencesPrivate.getBoolean(this, "SHOW_FULL_SCREEN_SPINNER", false)) {
            showLoadingState()
            preferencesPrivate.putBoolean(this, "SHOW_FULL_SCREEN_SPINNER", false)
        }
        // observe data
        subscribeToServices()
        // onResume calls loadCustomerData again, so on a fresh start the customer request is
        // issued from both places.
        loadCustomerData()
        loadTeavaroInfo()
        // MNP porting check
        if (UserDataManager.getInstance().getUserType(this) == "PUC") {
            // The porting check runs only for user type "PUC" and only here, once per activity
            // creation.
            loadMnpPorting()
        }
        // Fresh start: each root is added in its own commit, and all but Status are hidden
        // immediately. executePendingTransactions runs first so that isAdded also sees
        // transactions still queued, which avoids adding the same fragment twice.
        if (savedInstanceState == null) {
            currentFragment = fragmentStatus
            supportFragmentManager.executePendingTransactions()
            if (!fragmentStatus.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.container_fragments, fragmentStatus, "StatusFragment").commit()
            }
            if (!fragmentTariff.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.container_fragments, fragmentTariff, "TariffFragment").hide(fragmentTariff).commit()
            }
            if (!fragmentMailbox.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.container_fragments, fragmentMailbox, "InboxFragment").hide(fragmentMailbox).commit()
            }
            if (!fragmentService.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.container_fragments, fragmentService, "ServiceFragment").hide(fragmentService).commit()
            }
            if (!fragmentProfile.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.container_fragments, fragmentProfile, "ProfileFragment").hide(fragmentProfile).commit()
            }
            // Runs the launching intent through the same routing as later intents, so a deep link
            // that started the activity is honoured. This also sets newIntentReceived, so the
            // first tracked tab change is skipped.
            onNewIntent(intent)
        } else {
            // Restore path: the FragmentManager has already re-added the roots, and the lazy
            // properties pick them up by tag, so nothing is added here.
            containerState = savedInstanceState.getSparseParcelableArray(KEY_CONTAINER) ?: SparseArray()
            // The visible root is the first RootFragment in the tab container that is not hidden,
            // or null if every root is hidden.
            currentFragment = supportFragmentManager.fragments.filterIsInstance<RootFragment>()
                .firstOrNull { it.id == R.id.container_fragments && !it.isHidden }
            selectedTab.value = savedInstanceState.getInt(KEY_CURRENT_TAB, R.id.navigationMenuStatus)
            // Uses showFragmentForTab rather than selectTab, so restoring the saved tab neither
            // fires tracking nor clears the mailbox badge.
            showFragmentForTab(selectedTab.value)
        }
        // Hands this activity to NavigationManager on every create, including after recreation.
        NavigationManager.setContext(this)
        observeScopes()
    }

    @Suppress("DEPRECATION")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        newIntentReceived = true
        Timber.tag("Deeplink").d("onNewIntent intent: %s  action: %s", intent, intent.action)
        val action = intent.action
        if (action != null) {
            // Before any action, the visible tab is popped back to its "stack_root" entry (flags 0
            // keep that entry). The isAdded check guards this, because a child manager needs an
            // attached host.
            currentFragment?.takeIf { it.isAdded }?.childFragmentManager?.popBackStack("stack_root", 0)

        when (action) {
            "changeTab" -> {
                // A missing extra defaults to -1; it and any value outside 0..4 match no branch,
                // so "changeTab" then does nothing.
                when (intent.getIntExtra("tab", -1)) {
                    0 -> {
                        selectTab(R.id.navigationMenuStatus)
                    }
                    1 -> {
                        selectTab(R.id.navigationMenuTariff)
                    }
                    2 -> {
                        selectTab(R.id.navigationMenuMailbox)
                    }
                    3 -> {
                        selectTab(R.id.navigationMenuService)
                    }
                    4 -> {
                        selectTab(R.id.navigationMenuProfile)
                    }
                }
            }
            "changeTabArgs" -> {
                when (intent.getIntExtra("tab", -1)) {
                    0 -> {
                        selectTab(R.id.navigationMenuStatus)
                        // The params Bundle may be null and is passed on unchanged.
                        val arguments = intent.getBundleExtra("params")
                        // Looks for a child of the Status root tagged with StatusFragment's
                        // name; nothing is applied if there is none yet.
                        val fragment = fragmentStatus.childFragmentManager.fragments.firstOrNull { it.tag == StatusFragment::class.java.canonicalName }
                        (fragment as? StatusFragment)?.initFromArguments(arguments)
                    }
                    1 -> {
                        selectTab(R.id.navigationMenuTariff)
                        val arguments = intent.getBundleExtra("params")
                        (findChildFragment("TariffFragment", TariffFragment::class.qualifiedName) as? TariffFragment)?.applyArguments(arguments)
                    }
                    2 -> {
                        selectTab(R.id.navigationMenuMailbox)
                    }
                    3 -> {
                        selectTab(R.id.navigationMenuService)
                    }
                    4 -> {
                        selectTab(R.id.navigationMenuProfile)
                        val arguments = intent.getBundleExtra("params")
                        (findChildFragment("ProfileFragment", ProfileFragment::class.qualifiedName) as? ProfileFragment)?.updateArguments(arguments)
                    }
                }
            }
            "openFragment" -> {
                // The fragment name may be null and is passed to openFragment unchanged; each
                // root's openFragment decides what it opens.
                val name = intent.getStringExtra("fragment")
                when (intent.getIntExtra("tab", -1)) {
                    0 -> {
                        selectTab(R.id.navigationMenuStatus)
                        fragmentStatus.openFragment(name, intent.getBundleExtra("params"))
                    }
                    1 -> {
                        Timber.tag("Deeplink").d("NavigationManager.ACTION_OPEN TAB_TARIFF bottomNav %s ", bottomBar)
                        selectTab(R.id.navigationMenuTariff)
                        fragmentTariff.openFragment(name, intent.getBundleExtra("params"))
                    }
                    2 -> {
                        selectTab(R.id.navigationMenuMailbox)
                        fragmentMailbox.openFragment(name, intent.getBundleExtra("params"))
                    }
                    3 -> {
                        selectTab(R.id.navigationMenuService)
                        fragmentService.openFragment(name, intent.getBundleExtra("params"))
                    }
                    4 -> {
                        selectTab(R.id.navigationMenuProfile)
                        fragmentProfile.openFragment(name, intent.getBundleExtra("params"))
                    }
                    else -> {
                        // With an unknown or missing tab index, the screen opens in the visible
                        // root; only if no root is current yet does Status get selected and used.
                        currentFragment?.let {
                            it.openFragment(name, intent.getBundleExtra("params"))
                        } ?: run {
                            selectTab(R.id.navigationMenuStatus)
                            fragmentStatus.openFragment(name, intent.getBundleExtra("params"))
                        }
                    }
                }
            }
            "pop" -> {
                // "pop" removes one entry from that tab's child stack without changing the
                // selected tab. For example, tab 2 pops the mailbox stack even when Status is
                // showing.
                when (intent.getIntExtra("tab", -1)) {
                    0 -> {
                        fragmentStatus.childFragmentManager.popBackStack()
                    }

                    1 -> {
                        fragmentTariff.childFragmentManager.popBackStack()
                    }

                    2 -> {
                        fragmentMailbox.childFragmentManager.popBackStack()
                    }

                    3 -> {
                        fragmentService.childFragmentManager.popBackStack()
                    }

                    4 -> {
                        fragmentProfile.childFragmentManager.popBackStack()
                    }
                    else -> {
                        currentFragment?.childFragmentManager?.popBackStack()
                    }
                }
            }
            "snackbar" -> {
                val message = intent.getStringExtra("snackbarMessage")
                val button = intent.getStringExtra("snackbarButton")
                // Shown after a 500 ms delay by showSnackbarDelayed; both strings may be null.
                showSnackbarDelayed(message, button)
            }
            "popToRoot" -> {
                // Only the Tariff branch uses the anchor; it is handed to the Tariff child after
                // its stack is popped to the root.
                val scrollAnchor = intent.getStringExtra("scrollAnchor")
                when (intent.getIntExtra("tab", -1)) {
                    0 -> {
                        selectTab(R.id.navigationMenuStatus)
                        // After selectTab, currentFragment is fragmentStatus, so this pops the
                        // Status stack like the other branches pop their own root.
                        currentFragment?.takeIf { it.isAdded }?.childFragmentManager?.popBackStack("stack_root", 0)
                    }
                    1 -> {
                        selectTab(R.id.navigationMenuTariff)
                        fragmentTariff.childFragmentManager.popBackStack("stack_root", 0)
                        (fragmentTariff.childFragmentManager.findFragmentByTag(TariffFragment::class.java.canonicalName) as? TariffFragment)?.scheduleScroll(scrollAnchor)
                    }
                    2 -> {
                        selectTab(R.id.navigationMenuMailbox)
                        fragmentMailbox.childFragmentManager.popBackStack("stack_root", 0)
                    }
                    3 -> {
                        selectTab(R.id.navigationMenuService)
                        fragmentService.childFragmentManager.popBackStack("stack_root", 0)
                    }
                    4 -> {
                        selectTab(R.id.navigationMenuProfile)
                        fragmentProfile.childFragmentManager.popBackStack("stack_root", 0)
                    }
                    else -> {
                        currentFragment?.childFragmentManager?.popBackStack(
                            "stack_root",
                            0
                        )
                    }
                }
            }

            }
        }
    }

    private fun showSnackbarDelayed(message: String?, button: String?) {
        // Posted to the main looper 500 ms later; the snackbar is attached to the decor view and
        // anchored to the bottom bar looked up at that moment.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                UiHelpers.showSnackbar(
                    window.decorView.rootView,
                    findViewById(R.id.bottomNavigationBar),
                    message,
                    button
                )
            },
            500L
        )
    }

    override fun onResume() {
        super.onResume()
        // Counts every resume in SecurePrefs, which persists across launches. isSecondAppLaunch is
        // true only when the count is exactly 2: after the first resume it is 1, after the second
        // 2, and from the third on never again.
        incrementForegroundCount()
        // Runs on each resume; the dialog decision inside depends on the counter just incremented.
        requestPushPermissionIfNeeded()
        // Documents are reloaded on every resume, which refreshes the mailbox badge.
        loadDocuments()
        loadCustomerData()
        val intentFilter = IntentFilter().apply {
            addAction("BROADCAST_LOADING")
        }

        loadingReceiver = loadingBroadcastReceiver
        // Registration in onResume paired with unregistration in onPause keeps the receiver active
        // only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(loadingReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadingReceiver)
    }

    // region Lifecycle

    public override fun onSaveInstanceState(outState: Bundle) {
        // super runs first so fragment state is saved; this class then adds only its own two keys.
        super.onSaveInstanceState(outState)
        outState.putSparseParcelableArray(KEY_CONTAINER, containerState)
        outState.putInt(KEY_CURRENT_TAB, selectedTab.value)
    }

    // endregion

    // region UI Construction

    private fun buildBottomNavigation() {
        // setContent replaces the bar's previous composition, so calling buildBottomNavigation
        // again fully rebuilds the items. Tapping the tab that is already selected pops its stack
        // to "stack_root" instead of reselecting it, so no tracking fires.
        bottomBar?.setContent {
            // Building the items inside the composition means reads of selectedTab and
            // mailboxBadge are observed and trigger recomposition.
            val items = navigationItems()
            BottomNavigationBar(items, Modifier) { item ->
                if (isTabSelected(item.id)) {
                    currentFragment?.takeIf { it.isAdded }?.childFragmentManager?.popBackStack(
                        "stack_root",
                        0
                    )
                } else {
                    item.onClick()
                }
            }
        }
    }

    private fun selectTab(itemId: Int) {
        // The state is written before the fragment swap, so the bar shows the new selection even
        // if showFragment only commits later.
        selectedTab.value = itemId
        when (itemId) {
            R.id.navigationMenuStatus -> {
                trackTab("status")
                showFragment(fragmentStatus)
            }
            R.id.navigationMenuTariff -> {
                trackTab("tariff")
                showFragment(fragmentTariff)
            }
            R.id.navigationMenuMailbox -> {
                // Opening the mailbox clears the badge until the next documents response sets it
                // again.
                mailboxBadge.value = 0
                trackTab("mailbox")
                showFragment(fragmentMailbox)

            }
            R.id.navigationMenuService -> {
                trackTab("service")
                showFragment(fragmentService)
            }
            R.id.navigationMenuProfile -> {
                trackTab("account")
                showFragment(fragmentProfile)
            }
            R.id.navigationMenuKWK -> {
                trackTab("friend-referral")
                // fragmentKwk is not added in onCreate, so the first selection adds it through
                // showFragment's add branch.
                showFragment(fragmentKwk)
            }
        }
    }

    /**
     * Four fixed items plus a last item that depends on scopes. With myfrd or myfrd:read, KWK
     * takes Profile's place. FeatureAccess is not Compose state, so a scope change shows up only
     * when observeScopes rebuilds the bar.
     */
    private fun navigationItems(): List<NavigationItem> {
        return buildList {
            add(
                NavigationItem(
                    id = R.id.navigationMenuStatus,
                    label = this@BottomNavActivity.getLocalizedString(R.string.menu_navigation_status),
                    selectedIcon = R.drawable.bottom_nav_status_s,
                    unselectedIcon = R.drawable.bottom_nav_status,
                    selected = isTabSelected(R.id.navigationMenuStatus),
                    onClick = { selectTab(R.id.navigationMenuStatus) }
                )
            )

            add(
                NavigationItem(
                    id = R.id.navigationMenuTariff,
                    label = this@BottomNavActivity.getLocalizedString(R.string.menu_navigation_tariff),
                    selectedIcon = R.drawable.bottom_nav_tariff_s,
                    unselectedIcon = R.drawable.bottom_nav_tariff,
                    selected = isTabSelected(R.id.navigationMenuTariff),
                    onClick = { selectTab(R.id.navigationMenuTariff) }
                )
            )

            add(
                NavigationItem(
                    id = R.id.navigationMenuMailbox,
                    label = this@BottomNavActivity.getLocalizedString(R.string.menu_navigation_mailbox),
                    selectedIcon = R.drawable.bottom_nav_mailbox_s,
                    unselectedIcon = R.drawable.bottom_nav_mailbox,
                    badgeCount = mailboxBadge.value,
                    badgeColor = kwkRed,
                    selected = isTabSelected(R.id.navigationMenuMailbox),
                    onClick = { selectTab(R.id.navigationMenuMailbox) }
                )
            )

            add(
                NavigationItem(
                    id = R.id.navigationMenuService,
                    label = this@BottomNavActivity.getLocalizedString(R.string.menu_navigation_service),
                    selectedIcon = R.drawable.bottom_nav_service_s,
                    unselectedIcon = R.drawable.bottom_nav_service,
                    badgeColor = kwkRed,
                    selected = isTabSelected(R.id.navigationMenuService),
                    onClick = { selectTab(R.id.navigationMenuService) }
                )
            )

            // The scope check runs at each composition; either of the two scopes is enough.
            if (FeatureAccess.hasAnyScope(this@BottomNavActivity, arrayListOf("myfrd", "myfrd:read"))) {
                // Replace Account tab with KWK
                add(
                    NavigationItem(
                        id = R.id.navigationMenuKWK,
                        label = this@BottomNavActivity.getLocalizedString(R.string.kwk_title),
                        selectedIcon = R.drawable.bottom_nav_people_s,
                        unselectedIcon = R.drawable.bottom_nav_people,
                        selected = isTabSelected(R.id.navigationMenuKWK),
                        onClick = { selectTab(R.id.navigationMenuKWK) }
                    )
                )
            } else {
                // Normal Account tab
                add(
                    NavigationItem(
                        id = R.id.navigationMenuProfile,
                        label = this@BottomNavActivity.getLocalizedString(R.string.menu_navigation_account),
                        selectedIcon = R.drawable.bottom_nav_account_s,
                        unselectedIcon = R.drawable.bottom_nav_account,
                        selected = isTabSelected(R.id.navigationMenuProfile),
                        onClick = { selectTab(R.id.navigationMenuProfile) }
                    )
                )
            }
        }
    }

    /**
     * Shows a tab root without writing selectedTab, tracking or clearing the badge; unknown ids do
     * nothing.
     */
    fun showFragmentForTab(currentSelectItemId: Int) =
        when(currentSelectItemId) {
            R.id.navigationMenuStatus -> showFragment(fragmentStatus)
            R.id.navigationMenuTariff -> showFragment(fragmentTariff)
            R.id.navigationMenuMailbox -> showFragment(fragmentMailbox)
            R.id.navigationMenuService -> showFragment(fragmentService)
            R.id.navigationMenuKWK -> showFragment(fragmentKwk)
            R.id.navigationMenuProfile -> showFragment(fragmentProfile)
            else -> Unit
        }

    // endregion

    // region UI Logic

    fun trackTab(tabName: String) {
        // Skips exactly one event after onNewIntent and then clears the flag, so later taps are
        // tracked again.
        if (!newIntentReceived)
            TrackingManager.getInstance(this).trackMenuClick(tabName)
        newIntentReceived = false
    }

    fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        // 0 is ConnectionResult.SUCCESS; any other code returns false. A resolvable error also
        // shows the library's error dialog with request code 9000, and an unresolvable one is only
        // logged.
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000)?.show()
            } else {
                Timber.w("This device is not supported.")
            }
            return false
        }
        return true
    }

    fun incrementForegroundCount() {
        // Adds 1 to the persisted foreground counter read by isSecondAppLaunch.
        SecurePrefs.incrementInt(this, "APP_IN_FOREGROUND_COUNT", 1)
    }

    fun requestPushPermissionIfNeeded() {
        // The notification channel is created or updated on every resume, before the enabled
        // check, whether or not a dialog follows.
        NotificationHelper(this).createOrUpdateChannel()
        val context = this as Context
        val isEnabled = NotificationHelper.isNotificationsEnabled(context)

        // Asks only when notifications are off and on API 33+, where POST_NOTIFICATIONS is a
        // runtime permission.
        if (!isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val preferencesPrivate = SecurePrefs
            var title: String? = null
            var text = ""

            // Offered once on the second launch, guarded by PUSH_QUESTION_SHOWN_NEW; this class
            // only reads that flag.
            if (isSecondAppLaunch() && !preferencesPrivate.getBoolean(context, "PUSH_QUESTION_SHOWN_NEW", false)) {
                title = context.getString(R.string.resume_app_push_title)
                text = context.getString(R.string.resume_app_push_text)
            }
            // Checked after the second-launch case, so when both hold the second wording wins;
            // when neither holds title stays null and no dialog appears.
            if (preferencesPrivate.isPushPermissionDialogExpired(context)) {
                title = context.getString(R.string.resume_app_push_title2)
                text = context.getString(R.string.resume_app_push_text2)
            }
            if (title != null) {
                val wordingManager = WordingManager.getInstance()
                showPushPermissionDialog(
                    wordingManager.lookup(title, title),
                    wordingManager.lookup(text, text)
                )
            }
        }
    }


    /**
     * Shows the permission dialog and then stores the current time in milliseconds under
     * TIME_PASSED_SINCE_PUSH_PERMISSION_DIALOGUE_SHOWN, whichever button is later pressed.
     */
    fun showPushPermissionDialog(title: String?, description: String?) {
        val listener = object : DialogManager.OnDialogButtonClickListener {
            override fun onButtonClick(activity: Activity, tag: String?, button: View) {
                // The secondary button carries the OK label and starts the system permission
                // request; the main (cancel) button has no action here.
                if (button.id == R.id.dialog_btn_second) {
                    permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
                }
            }

            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            }
        }
        val wordingManager = WordingManager.getInstance()
        val buttonCancel = getString(R.string.resume_app_push_cancel)
        val buttonCancelLabel = wordingManager.lookup(buttonCancel, buttonCancel)
        val label = getString(R.string.resume_app_push_ok)
        val buttonOk = wordingManager.lookup(label, label)
        val bundle = DialogBundle(
            dialogId = "",
            headline = title,
            copy = description,
            buttonSecondary = buttonOk,
            buttonMain = buttonCancelLabel
        ).toBundle()
        DialogManager.showDialog(this, bundle, listener)
        SecurePrefs.putLong(
            this,
            "TIME_PASSED_SINCE_PUSH_PERMISSION_DIALOGUE_SHOWN",
            Calendar.getInstance().time.time
        )
    }

    /**
     * Inverse of showLoadingState: hides the spinner container and shows the fragment container
     * and the bar.
     */
    private fun showNavigationContent() {
        val loadingContainer = findViewById<FrameLayout>(R.id.screenLoadingSpinnerContainer)
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.container_fragments)
        val bottomNavigationBar = findViewById<ComposeView>(R.id.bottomNavigationBar)

        loadingContainer.visibility = android.view.View.GONE
        coordinatorLayout.visibility = android.view.View.VISIBLE
        bottomNavigationBar.visibility = android.view.View.VISIBLE
    }

    /**
     * Replaces the fragment container and the bar with the spinner container until
     * BROADCAST_LOADING triggers showNavigationContent.
     */
    fun showLoadingState() {
        val loadingContainer = findViewById<FrameLayout>(R.id.screenLoadingSpinnerContainer)
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.container_fragments)
        val bottomNavigationBar = findViewById<ComposeView>(R.id.bottomNavigationBar)

        loadingContainer.visibility = android.view.View.VISIBLE
        coordinatorLayout.visibility = android.view.View.GONE
        bottomNavigationBar.visibility = android.view.View.GONE
    }


    fun showFragment(newFragment: RootFragment) {
        // Screen tracking happens only when the root already has a context, so the first show of a
        // root that has not been added yet is not tracked.
        newFragment.context?.let {
            val parent = newFragment.activity?.javaClass?.simpleName ?: "no_activity"
            ScreenTracking.trackScreenView(it, parent, newFragment.fragmentName)
        }

        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()

        // An already-added root is shown while the current one is hidden; a new root is added to
        // the container. If newFragment is the current root, the hide is followed by a show in the
        // same transaction, so it stays visible.
        if (supportFragmentManager.fragments.contains(newFragment)) {
            currentFragment?.let { ft.hide(it) }
            ft.show(newFragment)
        } else {
            ft.add(R.id.container_fragments, newFragment)
            currentFragment?.let { ft.hide(it) }
        }

        // currentFragment is updated before commit, and commit is asynchronous, so callers right
        // after this see the new root even before the transaction runs.
        currentFragment = newFragment
        ft.commit()
        // Posted, so the screen is visible when told (the commit runs first): the Profile loads only when visible.
        newFragment.takeIf { it.isAdded }?.view?.post { (newFragment.childFragmentManager.fragments.lastOrNull() as? BaseToolbarFragment)?.onShown() }
    }

    /**
     * Returns the name the visible root reports, which popChildFragment updates after a back pop;
     * null when no root is current.
     */
    fun currentScreenName(): String? = currentFragment?.fragmentName

    /**
     * Pops one screen inside a tab root. currentIndex is the child count before popping, so index
     * currentIndex - 2 is the screen below the top one: with 3 children, index 1 is the one
     * revealed.
     */
    fun popChildFragment(fragmentCurrent: RootFragment?) {
        val childFragments = fragmentCurrent?.childFragmentManager?.fragments
        val currentChild = childFragments?.lastOrNull()
        val currentIndex = childFragments?.size ?: 0

        if (currentChild != null) {
            if (currentIndex >= 2) {
                val previousChild = childFragments!![currentIndex - 2]
                // A ServiceFragment about to be revealed gets onShown before the pop.
                if (previousChild is ServiceFragment) {
                    previousChild.onShown()
                }
            }

            // Handle FormFragment specific back behavior
            if (currentChild is FormFragment) {
                // A FormFragment on top can consume the press, for example to step back inside the
                // form; then nothing is popped or tracked.
                val handled = currentChild.isBackPressHandledInsideFragment()
                if (handled) {
                    Timber.i("Ignore onBackPressed")
                    return
                }
            }
        }

        fragmentCurrent?.let {
            it.popChildBackStack()

            // Track the previous fragment
            val previousChild = it.childFragmentManager.fragments[currentIndex - 2]
            // The root's name is set to the revealed child's class name so currentScreenName and
            // screen tracking report the screen now on top.
            it.fragmentName = previousChild.javaClass.simpleName

            ScreenTracking.trackScreenView(
                this,
                BottomNavActivity::class.java.simpleName,
                previousChild.javaClass.simpleName
            )
        }
    }

    /**
     * Handles back presses in order: if no compose dialog is present and the root is added, it
     * pops inside the tab when more than one child exists, then goes back to Status from any other
     * tab, and on Status lets the activity's default handling run.
     */
    fun handleBackPress() {
        val dialogFragment = supportFragmentManager.findFragmentById(R.id.composeDialog)
        // A dialog in R.id.composeDialog, or a root that is not added, skips the tab logic and
        // drops to the pass-through at the end.
        if (dialogFragment == null && currentFragment?.isAdded != false) {
            val childFragments = currentFragment?.childFragmentManager?.fragments
            if (childFragments != null && childFragments.size > 1) {
                popChildFragment(currentFragment)
                return
            }
            if (currentFragment != fragmentStatus) {
                selectTab(R.id.navigationMenuStatus)
                selectedTab.value = R.id.navigationMenuStatus
            } else {
                // Disabling first keeps onBackPressed from re-entering this callback, so the press
                // goes to the next handler.
                backCallback.isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
            return
        }
        // Pass-through: the callback is disabled only for this dispatch and enabled again
        // afterwards.
        backCallback.isEnabled = false
        onBackPressedDispatcher.onBackPressed()
        backCallback.isEnabled = true
    }

    // endregion

    // region Subscribers
    fun isTabSelected(tabId: Int): Boolean {
        // Compares against the Compose state, so calls made during composition also subscribe the
        // bar to selection changes.
        return selectedTab.value == tabId
    }

    fun isSecondAppLaunch(): Boolean {
        val foregroundCount = SecurePrefs.getInt(this, "APP_IN_FOREGROUND_COUNT", 0)
        // True only when the persisted counter is exactly 2; see incrementForegroundCount.
        return foregroundCount == 2
    }

    /**
     * Fetches the default and call-forwarding FAQ data and the dialog texts, each only if its
     * manager holds nothing yet, so a new activity does not repeat loaded data. Each previous FAQ
     * subscription is unsubscribed before its field is replaced.
     */
    private fun subscribeToServices() {
        ensureApiService()
        if (apiService != null) {
            if (!defaultServiceSubscription.isUnsubscribed) {
                defaultServiceSubscription.unsubscribe()
            }

            var serviceDataManager = ServiceDataManager.getInstance("default")
            if (serviceDataManager != null && !serviceDataManager.hasData()) {
                val defaultServiceSubscriber = createServiceSubscriber("default")
                // The subscriber is passed both to getFaq and to subscribe; the result goes to
                // ServiceDataManager under key "default".
                defaultServiceSubscription = apiService?.getFaq(defaultServiceSubscriber)?.subscribe(defaultServiceSubscriber)
            }

            // The dialogs request is skipped once DialogsDataManager reports dialogs; its earlier
            // subscription is not unsubscribed first, unlike the FAQ ones.
            if (!DialogsDataManager.getInstance().isDialogs) {
                val dialogsSubscriber = createDialogsSubscriber()
                dialogsSubscription = apiService?.dialogs?.subscribe(dialogsSubscriber)
            }

            if (!callForwardingSubscription.isUnsubscribed) {
                callForwardingSubscription.unsubscribe()
            }

            serviceDataManager = ServiceDataManager.getInstance("call-forwarding")
            if (serviceDataManager != null && !serviceDataManager.hasData()) {
                val defaultServiceSubscriber =
                    createServiceSubscriber("call-forwarding")
                callForwardingSubscription =
                    apiService?.getCallForwardingFaq(defaultServiceSubscriber)?.subscribe(defaultServiceSubscriber)
            }
        }
    }

    fun ensureApiService() {
        // Lazily initialises the shared service with the application context when no instance
        // exists yet.
        apiService = ElraliaApiService.getInstance()

        if (apiService == null) {
            ElraliaApiService.init(application)
            apiService = ElraliaApiService.getInstance()
        }
    }

    /**
     * Two-level lookup: the root by its tag in the activity's manager, then the child by class
     * name in the root's child manager; null if either is missing.
     */
    fun findChildFragment(tag: String, className: String?): Fragment? {
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        val rootFragment = fragment as? RootFragment
        val childFragmentManager = rootFragment?.childFragmentManager
        return childFragmentManager?.findFragmentByTag(className)
    }

    /**
     * Stores each emitted ServiceData in the ServiceDataManager for its key. Errors are only
     * logged, so that manager stays empty and the next subscribeToServices call, in a later
     * onCreate, requests the data again.
     */
    class ServiceDataSubscriber(private val key: String) : Subscriber<ServiceData>() {
        override fun onNext(data: ServiceData) {
            handleServiceData(data)
        }

        override fun onCompleted() {
            // NOP
        }

        override fun onError(e: Throwable) {
            Timber.e(e)
        }

        private fun handleServiceData(data: ServiceData) {
            val serviceDataManager = ServiceDataManager.getInstance(key)
            serviceDataManager?.setData(data)
        }
    }

    fun createServiceSubscriber(key: String): ServiceDataSubscriber {
        return ServiceDataSubscriber(key)
    }

    private fun createDialogsSubscriber(): Subscriber<DialogsData> {
        return object : Subscriber<DialogsData>() {
            override fun onNext(data: DialogsData) {
                handleDialogs(data)
            }

            override fun onCompleted() {
                // NOP
            }

            /**
             * On failure, the bundled dialogs.json asset is parsed as a fallback; if it is empty,
             * dialogs are set to null. The error is logged after the fallback is stored.
             */
            override fun onError(e: Throwable) {
                val gson = JsonHelper.getGson()
                val json = UiHelpers.readHtmlAsset(this@BottomNavActivity, "dialogs.json")
                var dialogsData: DialogsData? = null
                if (!TextUtils.isEmpty(json)) {
                    dialogsData = gson.fromJson(json, DialogsData::class.java)
                }
                DialogsDataManager.getInstance().setDialogs(dialogsData)
                Timber.e(e)
            }

            private fun handleDialogs(data: DialogsData) {
                DialogsDataManager.getInstance().setDialogs(data)
            }
        }
    }

    // endregion

    // region Data Loading

    private fun loadAdConsentPage() {
        // Runs only with my-data access; otherwise nothing is requested. Its 401 retry is matched
        // by the literal "SUB_AD_CONSENT_PAGE" that its subscriber passes to onHttpError, not by
        // the key built here.
        if (ScreenTracking.hasMyDataAccess()) {
            val adConsentSubscriber = createAdConsentSubscriber(apiManager.buildKey(this, "SUB_AD_CONSENT_GET"))
            val msisdn = UserDataManager.getInstance().getMsisdn(this)
            val observable = ElraliaApiService.getInstance().getConsentInquiry(msisdn)
            apiManager.enqueue(observable, adConsentSubscriber, false)
        }
    }

    /**
     * Same consent request as loadAdConsentPage but with a different subscriber. Without my-data
     * access, the consent info modal opens right away with SUB_CONTENT 85 and no consent flags.
     */
    private fun loadConsentInfo() {
        if (ScreenTracking.hasMyDataAccess()) {
            val consentSubscriber = createConsentInfoSubscriber(
                apiManager.buildKey(
                    this,
                    "SUB_AD_CONSENT"
                )
            )
            val msisdn = UserDataManager.getInstance().getMsisdn(this)
            val observable = ElraliaApiService.getInstance().getConsentInquiry(msisdn)
            apiManager.enqueue(observable, consentSubscriber, false)
        } else {
            val args = Bundle()
            args.putInt("SUB_CONTENT", 85)

            NavigationManager.openModal(this, ConsentInfoFragment::class.java, args)
        }
    }

    fun loadCustomerData() {
        val msisdn = UserDataManager.getInstance().getMsisdn(this)
        // Skipped when logged out or when the MSISDN is empty, so no request carries an empty
        // number.
        if (SessionHelper.isLoggedIn(this) && !TextUtils.isEmpty(msisdn)) {
            val customerSubscriber =
                createCustomerSubscriber(apiManager.buildKey(this, "SUB_CUSTOMER_DATA_GET"))
            val observable = ElraliaApiService.getInstance().getCustomerData(msisdn, customerSubscriber)
            apiManager.enqueue(observable, customerSubscriber, false)
        }
    }

    fun loadDocuments() {
        val msisdn = UserDataManager.getInstance().getMsisdn(this)
        if (SessionHelper.isLoggedIn(this) && !TextUtils.isEmpty(msisdn)) {
            val documentsSubscriber = createDocumentsSubscriber(
                apiManager.buildKey(
                    this,
                    "SUB_DOCUMENT_LIST_GET"
                )
            )
            val observable = ElraliaApiService.getInstance().getDocuments(msisdn, documentsSubscriber)
            apiManager.enqueue(observable, documentsSubscriber, false)
        }
    }

    fun loadMnpPorting() {
        val msisdn = UserDataManager.getInstance().getMsisdn(this)
        if (SessionHelper.isLoggedIn(this) && !TextUtils.isEmpty(msisdn)) {
            val portingSubscriber = createPortingSubscriber(
                apiManager.buildKey(
                    this,
                    "SUB_BMNP_CHECK"
                )
            )
            val observable = ElraliaApiService.getInstance().getMnpPortingState(msisdn, portingSubscriber)
            apiManager.enqueue(observable, portingSubscriber, false)
        }
    }

    fun loadTeavaroInfo() {
        val teavaroSubscriber = createTeavaroSubscriber(apiManager.buildKey(this, "SUB_TEAVARO_INFO"))
        // Unlike the other loads, this one is not guarded by login state; it sends the stored
        // umdid, which the subscriber replaces with the identifier from the response.
        val observable = ElraliaApiService.getInstance().getTeavaroInfo(SessionHelper.getUmdid(this))
        apiManager.enqueue(observable, teavaroSubscriber, false)
    }

    // endregion

    // region API Callbacks
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        // Restricted Mode wieder rückgängig machen
        ApiManager.getInstance().setRestricted(false)

        // Restricted mode is cleared for every error code. Only 401 triggers a session refresh,
        // after which the request named by key is issued again; keys without a branch, such as
        // SUB_BMNP_CHECK, are not retried.
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val onSuccess = Runnable {
                when (key) {
                    "SUB_AD_CONSENT" -> {
                        // Consent info is retried with the enabled flag set back to true.
                        UserDataManager.getInstance().enabled = true;
                        loadConsentInfo()
                    }
                    "SUB_TEAVARO_INFO" -> loadTeavaroInfo()
                    "SUB_CUSTOMER_DATA_GET"->loadCustomerData()
                    "SUB_DOCUMENT_LIST_GET"->loadDocuments()
                    "SUB_AD_CONSENT_PAGE" -> loadAdConsentPage()
                }
            }
            AccountManager.getInstance().refreshSession(this, onSuccess)
        }
    }

    /**
     * The first response decides the consent path. If the body is a TeavaroInfo, its identifier is
     * stored as umdid; when both notification flags are true the ad consent check runs and
     * restricted mode is cleared, otherwise consent info opens and enabled becomes false. A null
     * flag counts as not true.
     */
    fun createTeavaroSubscriber(key: String): ApiSubscriber {
        return object : ApiSubscriber(this@BottomNavActivity, key, this) {
            override fun onNext(o: Any?) {
                handleTeavaro(o as Result<*>)
            }

            private fun handleTeavaro(result: Result<*>) {
                super.onNext(result)
                // body() is read again for each use; only a body of the expected type takes the
                // success path.
                if (result.response()?.body() is TeavaroInfo) {
                    SessionHelper.setUmdid(
                        this@BottomNavActivity,
                        (result.response()?.body() as TeavaroInfo).identifier
                    )
                    val li = (result.response()?.body() as TeavaroInfo).notifications
                    val liOm = li?.isLiOM
                    val liOpt = li?.isLiOPT

                    if (liOm == true && liOpt == true) {
                        loadAdConsentPage()
                        ApiManager.getInstance().setRestricted(false)
                    } else {
                        loadConsentInfo()
                        UserDataManager.getInstance().enabled = false
                    }
                } else {
                    // No response at all counts as 400, so for example a failed connection opens
                    // consent info instead of retrying.
                    val responseCode = result.response()?.code() ?: 400
                    if (responseCode == 401) {
                        onHttpError(context, responseCode, null, "SUB_TEAVARO_INFO", true)

                    } else {
                        loadConsentInfo()
                        UserDataManager.getInstance().enabled = false

                    }
                }

            }

        }
    }

    /**
     * If the consent inquiry asks for either consent, AdConsentFragment opens as a modal with one
     * flag per consent type and a back target of StatusFragment; otherwise, or on any non-401
     * failure, consent is marked as shown.
     */
    fun createAdConsentSubscriber(key: String): ApiSubscriber {
        return object : ApiSubscriber(this@BottomNavActivity, key, this) {
            override fun onNext(data: Any?) {
                handleAdConsent(data as Result<*>)
            }

            private fun handleAdConsent(result: Result<*>) {
                super.onNext(result)
                if (result.response()?.body() is ConsentInquiryData) {
                    val consentInquiryData = result.response()?.body() as ConsentInquiryData
                    // Null flags count as false, so a body with both missing takes the no-consent
                    // branch.
                    val inquireAdConsent = consentInquiryData.isInquireAdConsent ?: false
                    val inquirePassData = consentInquiryData.isInquirePassData ?: false

                    if (inquireAdConsent || inquirePassData) {
                        val args = Bundle().apply {
                            putInt("actionBarButton", 2)
                            putString("BACK_TARGET", "StatusFragment")
                            putBoolean("CONSENT_TYPE_BEW", inquireAdConsent)
                            putBoolean("CONSENT_TYPE_DAT", inquirePassData)
                        }
                        NavigationManager.openModal(context as FragmentActivity, AdConsentFragment::class.java, args)
                    } else {
                        ConsentDialogHelper().isConsentShown = true
                    }
                } else {
                    val responseCode = result.response()?.code() ?: 400
                    if (responseCode == 401) {
                        onHttpError(context, responseCode, null, "SUB_AD_CONSENT_PAGE", true)
                    } else {
                        ConsentDialogHelper().isConsentShown = true
                    }
                }
            }
        }
    }

    /**
     * Opens ConsentInfoFragment in every case except 401. With a parsed body the args also carry
     * StatusFragment as back target and both consent flags; without one, only SUB_CONTENT 85 and
     * actionBarButton 2.
     */
    fun createConsentInfoSubscriber(key: String): ApiSubscriber {
        return object : ApiSubscriber(this@BottomNavActivity, key, this) {
            override fun onNext(data: Any?) {
                handleConsentInfo(data as Result<*>)
            }

            private fun handleConsentInfo(result: Result<*>) {
                super.onNext(result)
                val args = Bundle()
                args.putInt("SUB_CONTENT", 85)
                args.putInt("actionBarButton", 2)

                if (result.response()?.body() is ConsentInquiryData) {
                    val data = result.response()?.body() as? ConsentInquiryData
                    args.putString("BACK_TARGET", "StatusFragment")
                    val inquireAdConsent = data?.isInquireAdConsent ?: false
                    val inquirePassData = data?.isInquirePassData ?: false
                    args.putBoolean("CONSENT_TYPE_BEW", inquireAdConsent)
                    args.putBoolean("CONSENT_TYPE_DAT", inquirePassData)
                    NavigationManager.openModal(
                        this@BottomNavActivity,
                        ConsentInfoFragment::class.java,
                        args
                    )
                } else {
                    val responseCode = result.response()?.code() ?: 400
                    if (responseCode == 401) {
                        onHttpError(context, responseCode, null, "SUB_AD_CONSENT", true)
                    } else {
                        NavigationManager.openModal(
                            this@BottomNavActivity,
                            ConsentInfoFragment::class.java,
                            args
                        )
                    }
                    result.response()?.body()
                }
            }
        }
    }

    /**
     * With a success code, stores the parsed customer, sets the contract id, registers for push
     * and sets terminated mode when the scopes contain "myterminated". A null response does
     * nothing; other codes go to onHttpError.
     */
    fun createCustomerSubscriber(key: String): ApiSubscriber {
        return object : ApiSubscriber(this@BottomNavActivity, key, this) {
            override fun onNext(o: Any?) {
                handleCustomer(o as Result<*>)
            }

            private fun handleCustomer(result: Result<*>) {
                super.onNext(result)
                if (result.response() != null) {
                    val responseCode = result.response()?.code() ?: 400
                    if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                        val userDataManager = UserDataManager.getInstance()
                        val customerData = result.response()?.body() as? CustomerData
                        customerData?.let { userDataManager.customer = it }

                        val scopes = userDataManager.scope
                        // toString on a nullable gives the string "null" when the body or its
                        // contractId is missing, so that text becomes the contract id.
                        RequestParams.setContractId(customerData?.contractId.toString())
                        registerForPush()
                        NavigationManager.setTerminatedMode(scopes.contains("myterminated"))
                    } else {
                        onHttpError(context, responseCode, null, "SUB_CUSTOMER_DATA_GET", true)
                    }
                }
            }
        }
    }

    /**
     * With a success code, sets the mailbox badge to 1 if any document is not yet accessed and to
     * 0 otherwise. For example, [accessed, unaccessed] gives 1 and an empty list gives 0; a null
     * body or list leaves the badge unchanged.
     */
    fun createDocumentsSubscriber(key: String): ApiSubscriber {
        return object : ApiSubscriber(this, key, this) {
            public override fun onNext(o: Any?) {
                handleDocuments(o as Result<*>)
            }

            private fun handleDocuments(result: Result<*>) {
                super.onNext(result)
                if (result.response() != null) {
                    val responseCode = result.response()?.code() ?: 400
                    if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                        // Check for new documents (Badge zeigen wenn Dokumente nicht gelesen)
                        val documentsData = result.response()?.body() as? DocumentsData
                        if (documentsData != null) {
                            val documents = documentsData.data
                            if (documents != null) {
                                var hasNewDocuments = false
                                for (d in documents) {
                                    if (!d.isAlreadyAccessed) {
                                        hasNewDocuments = true
                                    }
                                }
                                mailboxBadge.value = if (hasNewDocuments) 1 else 0

                            }
                        }
                    } else {
                        onHttpError(context, responseCode, null, "SUB_DOCUMENT_LIST_GET", true)
                    }
                }
            }
        }
    }

    /**
     * Acts only when the body parses as PortingStateData, so a response whose body does not parse
     * does nothing here, not even the 401 path. A success code hands the result to
     * handlePortingState.
     */
    fun createPortingSubscriber(key: String): ApiSubscriber {
        return object : ApiSubscriber(this, key, this) {
            public override fun onNext(bmnp: Any?) {
                handlePorting(bmnp as Result<*>)
            }

            private fun handlePorting(result: Result<*>) {
                super.onNext(result)
                val portingStateData = result.response()?.body() as? PortingStateData
                if (portingStateData != null) {
                    val responseCode = result.response()?.code() ?: 400
                    if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                        handlePortingState(result, context)
                    } else {
                        onHttpError(context, responseCode, null, "SUB_BMNP_CHECK", true)
                    }
                }
            }
        }
    }

    private fun handlePortingState(result: Result<*>, context: Context?) {
        val portingData = result.response()?.body() as? PortingStateData
        // "completed" and "canceled" both end porting and clear the stored state; any other state,
        // including null, is stored.
        val isCompleted = portingData?.state == "completed" || portingData?.state == "canceled"
        if (isCompleted) {
            UserDataManager.getInstance().portingStateData = null
        } else {
            UserDataManager.getInstance().portingStateData = portingData
            val accountManager = AccountManager.getInstance()
            // The running-porting dialog is guarded by AccountManager's loginInProgress flag,
            // which this method sets and never resets, so the dialog shows once while that flag
            // stays true.
            if (!accountManager.loginInProgress) {
                accountManager.loginInProgress = true
                val wordingManager = WordingManager.getInstance()
                val info = getString(R.string.alert_mnp_running_info)
                val infoTranslated = wordingManager.lookup(info)
                val ok = getString(R.string.ok)
                val okTranslated = wordingManager.lookup(ok)
                val cancel = getString(R.string.cancel)
                val cancelTranslated = wordingManager.lookup(cancel)
                val bundle = DialogBundle(
                    headline = infoTranslated,
                    buttonMain = okTranslated,
                    buttonSecondary = cancelTranslated
                ).toBundle()
                // No listener is passed, so neither dialog button triggers anything in this class.
                context?.let {
                    DialogManager.showDialog(it, bundle, null)
                }
            }
        }
    }

    // endregion

    // region Consent & FCM Registration


    private fun registerForPush() {
        // Requires Play Services; when they are missing, checkPlayServices may show its resolution
        // dialog and nothing is enqueued. The current notification setting is passed to the
        // registration work.
        if (checkPlayServices()) {
            val fcmPreferences = NotificationHelper.isNotificationsEnabled(this)
            if (!notificationPermissionChecked) {
                UiHelpers.enqueueRegistrationWork(this, fcmPreferences)
                notificationPermissionChecked = true
            }
        }
    }

    // endregion

    // region Toolbar
    fun observeScopes() {
        // Computed once up front, then again on each scope emission. The first non-empty emission
        // removes this activity's observers on scopeLiveData, rebuilds the bar and, with a myfrd
        // scope, shows the compose toolbar whose profile action opens ProfileFragment as a modal.
        noFriendPermission = !FeatureAccess.hasAnyScope(this, arrayListOf("myfrd", "myfrd:read"))
        UserDataManager.getInstance().scopeLiveData
            .observe(this) { scopes ->
                noFriendPermission = !FeatureAccess.hasAnyScope(this, arrayListOf("myfrd", "myfrd:read"))
                // Empty emissions keep the observer attached, so it waits until scopes are
                // actually loaded.
                if (scopes!!.isNotEmpty()) {
                    UserDataManager.getInstance().scopeLiveData
                        .removeObservers(this)
                    buildBottomNavigation()

                    if (FeatureAccess.hasAnyScope(this, arrayListOf("myfrd", "myfrd:read"))) {
                        val toolbar = findViewById<ComposeView>(R.id.composeToolbar)!!
                        toolbar.visibility = View.VISIBLE
                        toolbar.setContent {
                            Toolbar(
                                onProfileClicked = {
                                    NavigationManager.openModal(this, ProfileFragment::class.java, bundleOf())
                                }
                            )
                        }
                    }
                }
            }
    }

    // endregion

    // region WindowInsets
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        // Sets the placeholder height to the bottom system bar inset, read from WindowInsets on
        // API 30+ and from DisplayHelper below that. It then forwards the same insets to the
        // fragment container and returns them unconsumed.
        val bottomNavigationPlaceholder = bottomBarPlaceholder
        if (bottomNavigationPlaceholder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bottomInset = insets.getInsets(WindowInsets.Type.systemBars()).bottom
                bottomNavigationPlaceholder.layoutParams.height = bottomInset
            } else {
                val bottomHeight = DisplayHelper.getNavigationBarHeight(this)
                bottomNavigationPlaceholder.layoutParams.height = bottomHeight
            }
        }
        fragmentContainerView.dispatchApplyWindowInsets(insets)

        return insets
    }

    // endregion

    companion object {
        // Preference keys for state restoration
        private const val KEY_CONTAINER = "ContainerKey"
        /**
         * Saved-state keys used by onSaveInstanceState and read back in onCreate.
         */
        private const val KEY_CURRENT_TAB = "CurrentTabKey"
    }
}
