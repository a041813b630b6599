/*
 * Drives a dashboard status screen for the logged-in subscriber. onCreateView builds view helpers
 * over the inflated layout, and refreshAll, called from onResume, onViewCreated, onShown and
 * swipe-to-refresh, enqueues a batch of API requests through ApiManager. Each request has a nested
 * ApiSubscriber subclass that routes the result back to the fragment: codes below 400 update
 * UserDataManager and the helpers, while other codes go to onHttpError, which on 401 refreshes the
 * session and replays the request by its key. Inherited pending and cached counters decide between
 * the loading state and an error message. Scope-gated content (NBA, callouts, promotions, eSIM
 * pairing, KWK banner) loads only once the user's scopes, and for some items the customer data,
 * have arrived through LiveData.
 */
package de.elralia.android.ui.fragment.dashboard

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.service.ElraliaApiService
import app.util.isAppUpdated
import app.image.FeatureAccess
import app.image.JsonHelper
import app.image.SecurityChecks
import de.elralia.android.ElraliaApplication
import de.elralia.android.R
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.apimodel.Callouts
import de.elralia.android.model.apimodel.ConsumptionData
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.CumulativeConsumptionCostsRequestData
import de.elralia.android.model.apimodel.EsimPairingData
import de.elralia.android.model.apimodel.FlatratesData
import de.elralia.android.model.apimodel.MarketingBannerData
import de.elralia.android.model.apimodel.NBAData
import de.elralia.android.model.apimodel.ParcelableBundle
import de.elralia.android.model.apimodel.PaymentData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.apimodel.TopupStatusData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.DeeplinkHandler
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.ElraliaNotificationManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.dashboard.status.kwk.banner.KWKBannerTile
import de.elralia.android.ui.fragment.dashboard.status.nba.NBATile
import de.elralia.android.ui.view.BaseAppBar
import dialogs.InvalidContractDialog
import dialogs.TopupAcceptedDialog
import dialogs.TopupConfirmDialog
import app.session.RequestParams as ContractTracker
import timber.log.Timber
import navigation.FragmentStateChecker
import app.dialog.NoticeDialog
import app.dialog.RadioDialogHelper
import promo.BannerMapper
import promo.NbaLoader
import retrofit2.adapter.rxjava.Result
import rx.Subscription
import rx.subscriptions.Subscriptions
import tiles.BannerHelper
import app.consumption.view.ConsumptionSectionBinder
import app.consumption.view.ConsumptionView
import app.consumption.view.NavigationButtonHolder
import tiles.PromotionsHelper
import app.consumption.view.StickyHeaderPanel
import tiles.TopupHelper
import app.consumption.view.TopupView
import tiles.ViewHelper
import app.consumption.view.VvlBanner
import java.net.HttpURLConnection

/**
 * Acts as its own error handler, swipe-refresh listener and top-up listener, so the top-up dialog
 * and TopupView call straight back into onTopupConfirmed and onTopupSelected.
 */
class StatusFragment : TariffDashboardFragment(), ApiSubscriber.ErrorHandler,
    SwipeRefreshLayout.OnRefreshListener, TopupConfirmDialog.OnConfirmListener, TopupView.OnTopupClickListener {

    /**
     * Nullable because findViewById may find nothing; the KWK tile, the sticky header panel and
     * the scroll listener are only set up when this view exists.
     */
    private var scrollView: View? = null
    private var loadingView: View? = null
    /**
     * Assigned in onCreateView. refreshAll, showLoadingOrError and TopupStatusSubscriber read it,
     * so they must not run before the view has been created.
     */
    private lateinit var contentView: View
    /**
     * Starts false and is set only by the LOAD_DIALOG_DATA broadcast; while true, refreshAll also
     * runs the low-volume, low-balance and paused-tariff notification checks.
     */
    private var shouldLoadDialogData = false
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Starts as an empty subscription so the unsubscribe in onPause has a target even before the
     * first onResume has subscribed.
     */
    private var eventSubscription: Subscription = Subscriptions.empty()
    private var dialogReceiver: BroadcastReceiver? = null

    /**
     * The helpers below are created in onCreateView against contentView. The nested subscribers
     * reach into them through the fragment, so every access uses ?. and does nothing before the
     * view exists.
     */
    private var bannerHelper:BannerHelper? = null
    private var tileHelper:StickyHeaderPanel? = null

    private var nbaTile:NBATile? = null
    private var kwkBannerTile:KWKBannerTile? = null
    private var topupHelper:TopupHelper? = null
    private var balanceHelper: ConsumptionView? = null

    private var cardHelper: NavigationButtonHolder? = null
    private var progressHelper:TopupView? = null
    private var flatratesHelper: ConsumptionSectionBinder? = null
    private var promotionsHelper: PromotionsHelper? = null

    /**
     * Holds the last callouts body seen by handleCallouts, cached or not.
     */
    private var callouts: Callouts? = null
    /**
     * Written by PromotionsSubscriber on every successful response; the NBA tile is only given the
     * promos when the body is not cached.
     */
    private var tariffsListData: TariffsListData? = null

    /**
     * Set by initFromArguments when a KWK banner check is requested before scopes are loaded;
     * handleScopesAvailable clears it and runs the check once.
     */
    private var kwkCheckPending = false
    /**
     * Set true in onCreate and cleared on the first handleScopesAvailable, so the eSIM pairing
     * request is made at most once per fragment instance.
     */
    private var esimCheckPending = false
    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires
     * registration before the fragment is started; BannerHelper launches activities through it,
     * and their results reach handleActivityResult.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleActivityResult(result)
        }

    /**
     * A missing SHOULD_LOAD_DIALOG_DATA extra counts as true. On true the receiver shows the mode
     * dialog and then unregisters itself, so it acts on at most one positive broadcast.
     */
    private val dialogDataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "LOAD_DIALOG_DATA") {
                shouldLoadDialogData = intent.getBooleanExtra("SHOULD_LOAD_DIALOG_DATA", true)
                if (shouldLoadDialogData) {
                    showModeDialog()
                    unregisterDialogReceiver()
                }
            }
        }
    }

    /**
     * Fetched in onCreateView. Every enqueue, key build and cancel goes through ?., so before that
     * no request is sent.
     */
    private var requestManager: ApiManager? = null

    /**
     * The receiver is registered here rather than with the view, so it lives for the whole
     * fragment lifetime until onDestroy or its first positive broadcast.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogReceiver = dialogDataReceiver
        val filter = IntentFilter()
        filter.addAction("LOAD_DIALOG_DATA")
        // Uses the application instance with !!, so this throws if the application object has not
        // set its instance yet.
        LocalBroadcastManager.getInstance(ElraliaApplication.instance!!).registerReceiver(dialogDataReceiver, filter)
        esimCheckPending = true
    }

    /**
     * Order matters: contentView is inflated first because every helper is constructed from it.
     * The loading view is made visible at the end and stays up until a consumption or NBA
     * response, an HTTP error, or setProgressVisible(true) hides it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        requestManager = ApiManager.getInstance()

        contentView = inflater.inflate(R.layout.fragment_dashboard_status, container, false)

        scrollView = contentView.findViewById(R.id.scroll_view)
        contentView.findViewById<BaseAppBar>(R.id.base_bar).hideToolbar()

        bannerHelper = BannerHelper(contentView, activityLauncher)

        nbaTile = NBATile(contentView, "status")

        // The lambda parameter is unused; the let only gates creation of the KWK tile on the
        // scroll view being present.
        scrollView?.let { scrollView ->
            kwkBannerTile = KWKBannerTile(contentView)
        }

        scrollView?.let { scrollView ->
            tileHelper = StickyHeaderPanel(contentView, scrollView)
        }

        // Scroll positions go through handleScroll to the sticky header panel, which updates
        // itself from the old and new offsets.
        scrollView?.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            handleScroll(view, scrollX, scrollY, oldScrollX, oldScrollY)
        }

        VvlBanner.showBanner(contentView.findViewById<TextView>(R.id.status_top_title), activity)

        loadingView = contentView.findViewById<View?>(R.id.loading_view)

        refreshLayout = contentView.findViewById(R.id.swipe_refresh_layout)
        refreshLayout?.setOnRefreshListener(this)
        val swipeColor = ContextCompat.getColor(inflater.context, R.color.pullToRefresh)
        refreshLayout?.setColorSchemeColors(swipeColor)

        UiHelpers.setProgressBarColor(loadingView?.findViewById<ProgressBar>(R.id.progress_bar))

        balanceHelper = ConsumptionView(contentView)

        cardHelper = NavigationButtonHolder(contentView)

        flatratesHelper = ConsumptionSectionBinder(contentView)

        topupHelper = TopupHelper(contentView, activity)
        progressHelper = TopupView(contentView)
        promotionsHelper = PromotionsHelper(contentView)

        ViewHelper.bind(contentView, contentView.context)

        // Shown before any request is issued, so the first visible state is the spinner rather
        // than empty tiles.
        loadingView?.visibility = View.VISIBLE
        activity?.let { SecurityChecks.warnIfRooted(it) }

        return contentView
    }

    /**
     * Removes the scope observers as well, because observeScopes only detaches itself once it has
     * seen a non-empty scope list.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(ElraliaApplication.instance!!).unregisterReceiver(dialogDataReceiver)
        UserDataManager.getInstance().scopeLiveData.removeObservers(this)
    }

    /**
     * Dropping the terminatedMode subscription here pairs with the new subscription in onResume,
     * so at most one subscription is active while resumed.
     */
    override fun onPause() {
        super.onPause()
        bannerHelper?.pause()
        eventSubscription.unsubscribe()
    }

    /**
     * The spinner set here is cleared by TopupStatusSubscriber, by a SUB_TOPUP_STATUS_GET error,
     * or, for the PUC user type, by the balance response or error.
     */
    override fun onRefresh() {
        refreshLayout?.isRefreshing = true
        refreshAll(false, true)
    }

    /**
     * Tracking, the toolbar and the delayed refresh run only when FragmentStateChecker reports
     * this fragment as active; the terminatedMode subscription is renewed in every case.
     */
    override fun onResume() {
        super.onResume()
        if (FragmentStateChecker.isFragmentActive(activity, 2131362661, "StatusFragment")) {
            ScreenTracking.trackScreenView(
                requireContext(),
                activity?.javaClass?.simpleName ?: "no_activity",
                StatusFragment::class.java.simpleName
            )
            context?.let {
                TrackingManager.getInstance(it).trackScreen("status", "content")
            }
            setupToolbar(0, null)

            // Posted to the main looper 100 ms later rather than called directly; this and the
            // 1000 ms post in onViewCreated can both fire on first display, so refreshAll may run
            // twice.
            Handler(Looper.getMainLooper()).postDelayed({
                refreshAll(false, true)
            }, 100)
        }

        // Each terminatedMode emission is cast to Boolean and forwarded to setProgressVisible; a
        // non-Boolean value would throw inside the subscriber, and errors are only logged.
        eventSubscription = NavigationManager.terminatedMode
            .subscribe({ obj -> setProgressVisible(obj as Boolean) }) { this.logError(it) }
    }

    /**
     * Cancels only requests whose keys are listed and that were built for this fragment; contract,
     * NBA, promotions, callouts, cumulative consumption, eSIM and payment GET requests keep
     * running.
     */
    override fun onStop() {
        super.onStop()
        requestManager?.cancelForObject(
            this, "SUB_CONSUMPTION_DATA_GET",
            "SUB_TOPUP_STATUS_GET",
            "SUB_BALANCE_DATA_GET",
            "SUB_PAYMENT_DATA_CHANGE_SEPA",
            "SUB_FLATRATES_GET",
            "SUB_LOW_BALANCE_GET",
            "SUB_PAUSED_TARIFF_GET",
            "SUB_MARKETING_BANNER"
        )
    }

    /**
     * Schedules a full refresh one second after the view exists, allowing cached data to be used.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            refreshAll(false, true)
        }, 1000)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(): StatusFragment {
            return StatusFragment()
        }

        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): StatusFragment {
            val instance = StatusFragment()
            instance.arguments = args
            return instance
        }
    }

    /**
     * The parameter is only passed through to handleScopesAvailable; the activity lookup just
     * returns early when detached. The observer detaches itself on the first non-empty list, so
     * scopes are handled once, and a null emission throws at the !!.
     */
    private fun observeScopes(activity: Context) {
        val fa = getActivity() ?: return

        UserDataManager.getInstance().scopeLiveData.observe(this@StatusFragment, Observer { scope ->
            if (scope!!.isNotEmpty()) {
                UserDataManager.getInstance().scopeLiveData.removeObservers(this@StatusFragment)
                handleScopesAvailable(activity, scope.toMutableList())
            }
        })
    }

    /**
     * Waits for the first non-null customer data, detaches, then evaluates the scopes against the
     * host activity.
     */
    private fun observeCustomerData(scope: List<String?>?) {
        val fa = getActivity() ?: return

        UserDataManager.getInstance().customerLiveData.observe(this@StatusFragment, Observer { data ->
            if (data != null) {
                UserDataManager.getInstance().customerLiveData.removeObservers(this@StatusFragment)
                handleScopes(fa, scope)
            }
        })
    }

    /**
     * Always hides the loading view. A 401 refreshes the session and replays the failed request by
     * its key once the refresh runnable runs; any other code gets key-specific handling.
     * isMandatory is not used here.
     */
    override fun onHttpError(
        context: Context,
        response: Int,
        errorMessage: RequestData?,
        subContent: String?,
        isMandatory: Boolean
    ) {
        loadingView?.visibility = View.GONE

        if (response == 401){
            AccountManager.getInstance().refreshSession(this.context, Runnable {
                retryAfterUnauthorized(subContent)
            })

        }
        else {
            handleErrorByKey(subContent, errorMessage)
        }
    }

    /**
     * Keys not listed here get no handling beyond the hidden loading view. For
     * SUB_BALANCE_DATA_GET the refresh spinner is only stopped for the PUC user type, mirroring
     * BalanceSubscriber.
     */
    private fun handleErrorByKey(subContent: String?, errorMessage: RequestData?) {
        when (subContent) {
            "SUB_TOPUP_VOUCHER_SET" -> {
                ResponseCacheHelper.handleError(context, errorMessage, true)
            }

            "SUB_TOPUP_DIRECT_CHARGE_SET" -> {
                topupHelper?.setLoading(false)
                ResponseCacheHelper.handleError(context, errorMessage, true)
            }

            "SUB_TOPUP_STATUS_GET" -> {
                refreshLayout?.isRefreshing = false
            }

            "SUB_BALANCE_DATA_GET" -> {
                val userType = UserDataManager.getInstance().getUserType(context)
                topupHelper?.setLoading(false)
                if (userType == "PUC") {
                    refreshLayout?.isRefreshing = false
                }
            }
        }
    }

    /**
     * Adds the response code and the parsed error message to the tracking bundle before the
     * journey error is sent. A 401 refreshes the session and reruns doTopup with reload true;
     * other codes take the SUB_TOPUP_DIRECT_CHARGE_SET path of onHttpError, which stops the top-up
     * spinner and shows the error.
     */
    private fun handleTopupError(response: Int, postBundle: HashMap<String, String>, amount: Int, result: Result<*>?){
        postBundle["O.responseCode"] = response.toString()
        postBundle["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
        TrackingManager.getInstance(requireContext()).trackJourneyError("topup", postBundle)

        if (response == 401) {
            AccountManager.getInstance().refreshSession(context, Runnable {
                doTopup(amount, true)
            })
        } else {
            context?.let {
                onHttpError(
                    it,
                    response,
                    JsonHelper.parseRequestData(result),
                    "SUB_TOPUP_DIRECT_CHARGE_SET",
                    false
                )
            }
        }
    }

    /**
     * The balance is reloaded without the cache first. Only 202 Accepted shows the accepted
     * dialog; any other code below 400, for example 200, shows the txt_topup_error wording through
     * finishWithMessage.
     */
    private fun handleTopupSuccess(responseCode: Int) {
        loadBalance(false, false)

        if (responseCode == HttpURLConnection.HTTP_ACCEPTED) {
            TopupAcceptedDialog.show(activity)
        } else {
            val fallback = requireActivity().getString(R.string.txt_topup_error)
            // The resolved string is used both as the lookup key and as the fallback when
            // WordingManager has no entry.
            val message = WordingManager.getInstance().lookup(fallback, fallback)
            finishWithMessage(activity, message, null)
        }

        // Notifies the rating manager after every successful top-up response, whichever dialog was
        // shown.
        AppRatingManager.getInstance().onActivityResumed(activity)
    }

    /**
     * Each retry uses reset true and allows cached data. Loaders that increment the pending
     * counter are preceded by decrementPending, so the count is not raised twice: a balance call
     * at pending 1 that fails with 401 drops to 0, then loadBalance raises it back to 1. Contract,
     * marketing banner and eSIM loaders never increment, so they are replayed without a decrement.
     */
    private fun retryAfterUnauthorized(subContent: String?) {
        when (subContent) {
            "SUB_FLATRATES_GET" -> {
                decrementPending()
                loadFlatrates(true, true)
            }

            "SUB_BALANCE_DATA_GET" -> {
                decrementPending()
                loadBalance(true, true)
            }

            "SUB_CONSUMPTION_DATA_GET" -> {
                decrementPending()
                loadConsumption(true, true)
            }

            "SUB_PAYMENT_DATA_GET" -> {
                decrementPending()
                loadPayment(true, true)
            }

            "SUB_TOPUP_STATUS_GET" -> {
                decrementPending()
                loadTopupStatus(true, true)
            }

            "SUB_CONTRACT_DATA_GET" -> {
                loadContractData(true)
            }

            "SUB_NBA_DATA_GET" -> {
                decrementPending()
                loadNba(true)
            }

            "SUB_PROMOTIONS_GET" -> {
                decrementPending()
                loadPromotions(true)
            }

            "SUB_CALLOUTS_GET" -> {
                decrementPending()
                loadCallouts(true)
            }

            "SUB_MARKETING_BANNER" -> {
                loadMarketingBanner(true)
            }

            "SUB_CUMULATIVE_CONSUMPTION_DATA_GET" -> {
                decrementPending()
                loadCumulativeConsumption(true)
            }

            "SUB_ESIM_PAIRING_DATA_GET" -> {
                loadEsimPairing(true)
            }
        }
    }

    /**
     * Skipped when logged out, when the MSISDN is empty or when no ApiManager is available (tag is
     * null). It is not counted in the pending counter.
     */
    private fun loadContractData(reset: Boolean) {
        val context = this.context ?: return
        val msdin: String = UserDataManager.getInstance().getMsisdn(context)

        if (SessionHelper.isLoggedIn(context) && !TextUtils.isEmpty(msdin)) {
            val tag = requestManager?.buildKey(this, "SUB_CONTRACT_DATA_GET")

            tag?.let {
                val subscriber = createContractSubscriber(tag)
                val observable = ElraliaApiService.getInstance().getContractData(msdin, subscriber)
                requestManager?.enqueue(observable, subscriber, reset)
            }
        }
    }

    /**
     * Vouchers are allowed only when both the flatrates adapter and the consumption view report
     * zero items: counts 0 and 0 give true. If either helper is null, the comparison is null == 0,
     * which is false.
     */
    private fun updateBalanceView(response: BalanceData?) {
        val activity = this.activity ?: return

        val allowVoucher: Boolean =
            flatratesHelper?.getAdapterItemCount() == 0 && balanceHelper?.getItemCount() == 0

        response?.let {
            topupHelper?.updateBalance(it, activity, allowVoucher)
        }
    }

    /**
     * Order: the marketing banner is requested first and is not counted, the loading state is
     * cleared, and the counters are reset before the counted loads start. Payment and top-up
     * status are skipped for PUC customers.
     */
    private fun refreshAll(reset: Boolean, allowCachedData: Boolean) {
        loadMarketingBanner(reset)
        toggleLoadingState(contentView, scrollView, false)
        resetCounters()

        val paymentContext = context
        if (paymentContext != null && !FeatureAccess.isPucCustomer(paymentContext)) {
            loadPayment(reset, allowCachedData)
        }

        loadCumulativeConsumption(reset)
        loadConsumption(reset, allowCachedData)
        loadFlatrates(reset, allowCachedData)
        loadBalance(reset, allowCachedData)
        loadContractData(reset)

        val topupContext = context
        if (topupContext != null && !FeatureAccess.isPucCustomer(topupContext)) {
            loadTopupStatus(reset, allowCachedData)
        }

        // Notification checks run only after a LOAD_DIALOG_DATA broadcast has set the flag; PUC
        // customers get the volume check, everyone else the balance and paused-tariff checks.
        if (shouldLoadDialogData) {
            context?.let {
                if (FeatureAccess.isPucCustomer(it)) {
                    ElraliaNotificationManager.getInstance().checkLowVolume(requireContext(), reset)
                } else {
                    ElraliaNotificationManager.getInstance().checkLowBalance(requireContext(), reset)
                    ElraliaNotificationManager.getInstance().checkPausedTariff(requireContext(), reset)
                }
            }
        }

        val fa = getContext() ?: return

        // With no scopes yet, scope-gated loads wait for scopeLiveData; otherwise they run
        // immediately on a copy of the current scopes.
        when {
            UserDataManager.getInstance().scope.isEmpty() -> observeScopes(fa)
            else -> handleScopesAvailable(fa, UserDataManager.getInstance().scope.toMutableList())
        }
    }

    /**
     * The subscriber is passed to getConsumptions only when cachedIfExists is true; with false,
     * null goes in its place. The response still reaches the subscriber through enqueue.
     */
    private fun loadConsumption(reset: Boolean, cachedIfExists: Boolean) {
        val context = this.context ?: return
        val msdIn = UserDataManager.getInstance().getMsisdn(context)

        if (SessionHelper.isLoggedIn(context)) {
            incrementPending()

            // The empty-string fallback only applies without an ApiManager, in which case enqueue
            // is skipped by the same ?.
            val tag = requestManager?.buildKey(this, "SUB_CONSUMPTION_DATA_GET") ?: ""
            val subscriber = createConsumptionSubscriber(tag)
            val observable = ElraliaApiService.getInstance().getConsumptions(
                msdIn,
                if (cachedIfExists) subscriber else null
            )
            requestManager?.enqueue(observable, subscriber, reset)
        }
    }

    /**
     * Runs after new flatrates arrive. Fees are cleared, then shown at once when a consumption is
     * already stored; otherwise the consumption is fetched with reset true and no cache
     * subscriber.
     */
    private fun refreshTileData(){
        flatratesHelper?.clearFees()

        val consumption = UserDataManager.getInstance().consumption
        if (consumption != null) {
            flatratesHelper?.showFees()
        } else {
            loadConsumption(true, false)
        }
    }

    /**
     * Cycles from the previously stored consumption go to flatratesHelper.cycles before the new
     * response's cycles are queued as pendingCycles. A cached response counts through
     * incrementCached; a fresh or null response decrements the pending counter.
     */
    private fun handleConsumption(response:ConsumptionData?) {
        var shouldUpdate = true

        val dataManager = UserDataManager.getInstance()
        val currentConsumption = dataManager.consumption
        dataManager.consumption?.individualCycleData?.let {
            flatratesHelper?.cycles = it.toMutableList()
        }

        // The same data object only skips the update when all its summaries are unchanged
        if (currentConsumption != null && response != null && currentConsumption === response) {
            // Trace: the same instance with three equal summaries runs every comparison and leaves
            // shouldUpdate false, while an empty summary list skips the loop and leaves it true.
            for(i in 0..currentConsumption.consumptionSummaryData.size-1) {
                shouldUpdate = currentConsumption.consumptionSummaryData[i] != response.consumptionSummaryData[i]
                if (shouldUpdate) {
                    break
                }
            }
        }

        if (response != null) {
            dataManager.consumption = response
            response.individualCycleData?.let {
                flatratesHelper?.pendingCycles = it.toMutableList()
            }
        } else {
            Timber.w("DashboardStateFragment: ConsumptionData for TachoRecycler is null")
        }

        balanceHelper?.updateConsumption(shouldUpdate)

        if (response != null && response.isCached) {
            incrementCached()
        } else {
            decrementPending()
        }
    }

    /**
     * Unlike the other loaders there is no early return for a null context; the nullable context
     * is passed straight to getMsisdn and isLoggedIn.
     */
    private fun loadTopupStatus(reset: Boolean, allowCachedData: Boolean) {
        val context = this.context
        val msdin = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context)) {
            incrementPending()
            val tag = requestManager?.buildKey(this, "SUB_TOPUP_STATUS_GET") ?: ""
            val subscriber = createTopupStatusSubscriber(tag)
            val observable = ElraliaApiService.getInstance().getTopupStatus(
                msdin,
                if (allowCachedData) subscriber else null
            )
            requestManager?.enqueue(observable, subscriber, reset)
        }
    }

    private fun createTopupStatusSubscriber(tag: String): ApiSubscriber {
        return TopupStatusSubscriber(tag, this, requireContext())
    }

    /**
     * Shows the loading state when isPendingCount(3) holds and no cached responses were recorded.
     * Otherwise an error is shown when the counter is not at zero and the account was not recently
     * verified.
     */
    private fun showLoadingOrError(trackError: Boolean) {
        val root = contentView

        if (isPendingCount(3) && !hasCachedRequests()) {
            toggleLoadingState(root, scrollView, true)
        } else if (!isPendingCount(0) && !AccountManager.getInstance().recentlyVerified) {
            showErrorMessage(context, null, trackError)
        }
    }

    /**
     * Called by TopupView, which updateTopupView binds with this fragment as its listener.
     */
    override fun onTopupSelected(topupValue: Int) {
        showTopupConfirmation(topupValue)
    }

    /**
     * Called by TopupConfirmDialog once the user confirms the amount.
     */
    override fun onTopupConfirmed(topupValue: Int, reload: Boolean) {
        doTopup(topupValue, reload)
    }

    /**
     * The confirmation needs stored payment data. Without it, the dialog is not shown in this
     * call; payment data is loaded so a later selection can go through.
     */
    private fun showTopupConfirmation(topupValue: Int) {
        if (UserDataManager.getInstance().payment != null) {
            TopupConfirmDialog.show(topupValue, activity, this)
        } else {
            loadPayment(false, false)
        }
    }

    /**
     * reload is false on the first attempt and true on the replay after a 401, so the confirmation
     * screen is tracked only once; the same flag is passed to enqueue as its reset argument.
     */
    private fun doTopup(value: Int, reload: Boolean) {
        if(!reload) {
            context?.let {
                TrackingManager.getInstance(it).trackScreen("status:direct topup:confirmation", "overlay")
            }
        }

        topupHelper?.setLoading(true)

        // Keys and values here are tracking parameters; addPaymentMethodTracking may add the
        // payment method before the journey start is sent.
        val trackingMap = HashMap<String, String>()
        trackingMap["o.TopupAmount"] = value.toString()

        addPaymentMethodTracking(trackingMap)
        TrackingManager.getInstance(requireContext()).trackJourneyStart("topup", trackingMap)

        val msdIn = UserDataManager.getInstance().getMsisdn(context)
        val tag = requestManager?.buildKey(this, "SUB_TOPUP_DIRECT_CHARGE_SET") ?: ""

        val subscriber = createTopupDirectSubscriber(tag, value)
        // No subscriber is handed to setTopupSingle; the response reaches
        // TopupDirectChargeSubscriber only through enqueue.
        val observable = ElraliaApiService.getInstance().setTopupSingle(msdIn, value, null)
        requestManager?.enqueue(observable, subscriber, reload)
    }

    /**
     * Sent on every refresh without a login check, and never counted in the pending counter.
     */
    private fun loadMarketingBanner(reset: Boolean) {
        val context = this.context ?: return

        val msdIn: String = UserDataManager.getInstance().getMsisdn(context)
        val tag = requestManager?.buildKey(this, "SUB_MARKETING_BANNER") ?: ""
        val subscriber = createMarketingBannerSubscriber(tag)
        val observable = ElraliaApiService.getInstance().getMarketingBanner(msdIn, subscriber)
        requestManager?.enqueue(observable, subscriber, reset)
    }

    private fun createMarketingBannerSubscriber(tag: String): ApiSubscriber {
        return MarketingBannerSubscriber(tag, this, requireContext())
    }

    /**
     * Requires a logged-in session and the MARKETING_ENABLED secure preference, which defaults to
     * false; NbaLoader issues the request with the NBA subscriber.
     */
    private fun loadNba(reset: Boolean) {
        val context = this.context ?: return

        val isNbaEnable = SecurePrefs.getBoolean(context, "MARKETING_ENABLED", false)
        if (SessionHelper.isLoggedIn(context) && isNbaEnable) {
            incrementPending()
            NbaLoader.load(context, requestManager, createNbaSubscriber(), reset)
        }
    }

    private fun createNbaSubscriber(): ApiSubscriber {
        val tag = requestManager?.buildKey(this, "SUB_NBA_DATA_GET") ?: ""

        return NbaSubscriber(tag, this, requireContext())
    }

    private fun loadCallouts(reset: Boolean) {
        val msdIn = UserDataManager.getInstance().getMsisdn(context)

        if (SessionHelper.isLoggedIn(context)) {
            incrementPending()
        }
        val subscriber = createCalloutsSubscriber()
        val observable = ElraliaApiService.getInstance().getCallouts(msdIn, createCalloutsSubscriber())
        requestManager?.enqueue(observable, subscriber, reset)
    }

    /**
     * Requires a logged-in session and an attached activity; the count is decremented by
     * PromotionsSubscriber only for non-cached bodies.
     */
    private fun loadPromotions(reset: Boolean) {
        val msdin = UserDataManager.getInstance().getMsisdn(context)

        if (SessionHelper.isLoggedIn(context) && activity != null) {
            incrementPending()
            val subscriber = createPromotionsSubscriber()
            val observable = ElraliaApiService.getInstance().getPromotions(msdin, subscriber)
            requestManager?.enqueue(observable, subscriber, reset)
        }
    }

    /**
     * Flatrates feed refreshTileData, which may trigger a consumption fetch of its own.
     */
    private fun loadFlatrates(reset: Boolean, cachedIfExists: Boolean) {
        val context = this.context ?: return
        val msdin = UserDataManager.getInstance().getMsisdn(context)

        if (SessionHelper.isLoggedIn(context)) {
            incrementPending()

            val tag = requestManager?.buildKey(this, "SUB_FLATRATES_GET") ?: ""
            val subscriber = createFlatratesSubscriber(tag)
            val observable = ElraliaApiService.getInstance().getFlatrates(
                msdin,
                if (cachedIfExists) subscriber else null
            )
            requestManager?.enqueue(observable, subscriber, reset)
        }
    }

    /**
     * Provides the payment data that showTopupConfirmation and addPaymentMethodTracking read from
     * UserDataManager.
     */
    private fun loadPayment(reset: Boolean, cachedIfExists: Boolean) {
        val msdIn = UserDataManager.getInstance().getMsisdn(context)

        if (SessionHelper.isLoggedIn(context)) {
            incrementPending()
            val tag = requestManager?.buildKey(this, "SUB_PAYMENT_DATA_GET") ?: ""
            val subscriber = createPaymentSubscriber(tag)
            val observable = ElraliaApiService.getInstance().getPaymentData(
                msdIn,
                if (cachedIfExists) subscriber else null
            )
            requestManager?.enqueue(observable, subscriber, reset)
        }
    }

    /**
     * Requires a logged-in session and a non-empty MSISDN; not counted in the pending counter, and
     * a ready-to-pair result opens the profile notice dialog.
     */
    private fun loadEsimPairing(reset: Boolean) {
        val msdin = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context) && !TextUtils.isEmpty(msdin)) {
            val tag = requestManager?.buildKey(this, "SUB_ESIM_PAIRING_DATA_GET")

            tag?.let {
                val subscriber = createEsimSubscriber(tag)
                val observable = ElraliaApiService.getInstance().getEsimPairingData(msdin, subscriber)
                requestManager?.enqueue(observable, subscriber, reset)
            }
        }
    }

    /**
     * Null scopes become an empty list and null entries are dropped. NBA, callouts and promotions
     * load only for PUC customers who are eligible for contract renewal and hold mydashboard:puc
     * or mydashboard:nba.
     */
    private fun handleScopes(activity: Context, scopes: List<String?>?) {
        var hasScopeAuthorization = FeatureAccess.hasAnyScopeIn(
            activity,
            arrayListOf("mydashboard:puc", "mydashboard:nba"), scopes.orEmpty().filterNotNull()
        )

        if (FeatureAccess.isPucCustomer(activity) && FeatureAccess.isContractRenewalEligible()) {
            if (hasScopeAuthorization) {
                loadNba(false)
                loadCallouts(false)
                loadPromotions(false)
            }
        }
    }

    /**
     * Customer-dependent handling runs now or once customer data arrives. The KWK and eSIM checks
     * each run once. The eSIM request is skipped for the PUA user type and needs the SIM
     * notification scope; the early return is harmless because it is the last step.
     */
    private fun handleScopesAvailable(activity: Context, scopes: List<String?>?) {
        if (UserDataManager.getInstance().customerLiveData.value != null) {
            handleScopes(activity, scopes)
        } else {
            observeCustomerData(scopes)
        }

        if (kwkCheckPending) {
            kwkCheckPending = false
            handleKwkBanner()
        }

        if (esimCheckPending) {
            esimCheckPending = false
            if (UserDataManager.getInstance().getUserType(activity) == "PUA") return
            val context = requireContext()
            if (FeatureAccess.hasSimNotificationScope(context)) loadEsimPairing(false)
        }
    }

    /**
     * Only RESULT_OK results are handled. From API 33 the typed getParcelableExtra overload is
     * used and the older untyped one before it. The host activity must be an AppCompatActivity, or
     * the cast throws.
     */
    private fun handleActivityResult(fragmentResult: ActivityResult) {
        if (fragmentResult.resultCode == Activity.RESULT_OK) {
            val deeplinkParcel: ParcelableBundle? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    fragmentResult.data?.getParcelableExtra(
                        "deeplink",
                        ParcelableBundle::class.java
                    )
                } else {
                    fragmentResult.data?.getParcelableExtra<ParcelableBundle>("deeplink")
                }

            val activity = requireActivity()
            DeeplinkHandler.handleDeeplink(activity as AppCompatActivity, deeplinkParcel)
        }
    }

    /**
     * The first-update flag tells the flatrates helper that the next data is the first since being
     * shown; FlatratesSubscriber clears it when a response arrives.
     */
    override fun onShown() {
        super.onShown()

        flatratesHelper?.setFirstUpdateFlag(true)
        setupToolbar(0, null)
        refreshAll(false, true)
        getContext()?.let {
            TrackingManager.getInstance(it).trackScreen("status", "content")
        }
    }

    /**
     * Balance responses also decide, for the PUC user type, whether the refresh spinner stops and
     * whether loading or an error is shown.
     */
    private fun loadBalance(reset: Boolean, cachedIfExists: Boolean) {
        val context = this.context ?: return
        val msdin = UserDataManager.getInstance().getMsisdn(context)

        if (SessionHelper.isLoggedIn(context)) {
            incrementPending()
            val tag = requestManager?.buildKey(this, "SUB_BALANCE_DATA_GET") ?: ""
            val subscriber = createBalanceSubscriber(tag)
            val observable = ElraliaApiService.getInstance().getBalance(
                msdin,
                if (cachedIfExists) subscriber else null
            )
            requestManager?.enqueue(observable, subscriber, reset)
        }
    }

    /**
     * The notice dialog is skipped while FragmentStateChecker reports ProfileFragment as active.
     */
    private fun showProfileDialog() {
        val isDialogShown = FragmentStateChecker.isFragmentActive(
            activity,
            2131362659, "ProfileFragment"
        )

        if (!isDialogShown) {
            val context = requireContext()
            NoticeDialog(context, false).show()
        }
    }

    /**
     * Called from the receiver after its first positive broadcast. The receiver is unregistered
     * even when the fragment is detached, but the notification checks with reset false then do not
     * run.
     */
    private fun unregisterDialogReceiver() {
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(ElraliaApplication.instance!!)
        localBroadcastManager.unregisterReceiver(dialogDataReceiver)
        val context = this.context ?: return

        if (FeatureAccess.isPucCustomer(context)) {
            ElraliaNotificationManager.getInstance().checkLowVolume(requireContext(), false)
        } else {
            ElraliaNotificationManager.getInstance().checkLowBalance(requireContext(), false)
            ElraliaNotificationManager.getInstance().checkPausedTariff(requireContext(), false)
        }
    }

    private fun logError(throwable: Throwable) {
        Timber.e(throwable)
    }

    /**
     * When the base class shows its own progress, this fragment's loading view is hidden so both
     * are not on screen together.
     */
    override fun setProgressVisible(visible: Boolean) {
        super.setProgressVisible(visible)
        if (visible) {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * Shows the radio dialog only when the MODE_DIALOG_SHOWN preference is false (the default) and
     * isAppUpdated reports an update.
     */
    private fun showModeDialog() {
        val vContext = context ?: return

        val isModeDialogShown = SecurePrefs.getBoolean(vContext, "MODE_DIALOG_SHOWN", false)

        if (!isModeDialogShown && vContext.isAppUpdated()) {
            RadioDialogHelper(vContext, false).showDialog()
        }
    }

    /**
     * Only the types cc and debit are mapped; other types or missing payment data add no key.
     */
    private fun addPaymentMethodTracking(postBundle: HashMap<String, String>) {
        val paymentMethodType = UserDataManager.getInstance().payment?.type

        if (paymentMethodType == "cc") {
            postBundle["o.paymentMethod"] = "credit card"
        } else if (paymentMethodType == "debit") {
            postBundle["o.paymentMethod"] = "debit card"
        }
    }

    /**
     * Gated on the mydashboard:cumulativeconsumption scope instead of the login state; it
     * increments the pending counter.
     */
    private fun loadCumulativeConsumption(reset: Boolean) {
        val context = this.context ?: return
        val msdin: String = UserDataManager.getInstance().getMsisdn(context)

        if (FeatureAccess.hasAnyScope(context, arrayListOf("mydashboard:cumulativeconsumption"))) {
            incrementPending()
            val tag = requestManager?.buildKey(this, "SUB_CUMULATIVE_CONSUMPTION_DATA_GET") ?: ""
            val subscriber = createCumulativeSubscriber(tag)
            val observable = ElraliaApiService.getInstance().getCumulativeConsumptionCosts(msdin, subscriber)
            requestManager?.enqueue(observable, subscriber, reset)
        }
    }

    /**
     * Takes its arguments in a different order from the other subscribers: fragment, context, then
     * tag.
     */
    private fun createPromotionsSubscriber(): ApiSubscriber {
        val tag = requestManager?.buildKey(this, "SUB_PROMOTIONS_GET")

        return PromotionsSubscriber(this, requireContext(), tag ?: "")
    }

    /**
     * With a myfrd or myfrd:read scope, the banner is made visible and loaded; without one, an
     * information event is tracked and the invalid contract dialog is shown.
     */
    private fun handleKwkBanner() {
        val fa = context ?: return

        if (FeatureAccess.hasAnyScope(
                fa,
                arrayListOf("myfrd", "myfrd:read")
            )) {
            kwkBannerTile?.viewModel?.getVisibleState()?.value = true
            kwkBannerTile?.viewModel?.loadBanner(fa)
        } else {
            logFriendReferralInfo(fa)
            InvalidContractDialog.show(activity)
        }
    }

    private fun logFriendReferralInfo(context: Context) {
        val trackingMap = HashMap<String, String>()
        trackingMap["o.InformationName"] = " status:friend referral:invalid contract"
        trackingMap["o.InformationUIType"] = "overlay"
        trackingMap["o.InformationTrigger"] = "system"

        TrackingManager.getInstance(context).trackAction("information:reveal", trackingMap)
    }

    private fun handleScroll(root:View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (root != null) {
            tileHelper?.updateOnScroll(root, scrollX, scrollY, oldScrollX, oldScrollY)
        }
    }

    /**
     * Rebinds the top-up view after each successful status response so it reflects the new
     * UserDataManager state.
     */
    private fun updateTopupView() {
        val activity = this.activity ?: return
        progressHelper?.bind(activity, this)
    }

    private fun createTopupDirectSubscriber(tag:String, amount:Int): ApiSubscriber = TopupDirectChargeSubscriber(tag, this, amount, requireContext())

    private fun createEsimSubscriber(tag: String): ApiSubscriber {
        return EsimPairingSubscriber(tag, this, requireContext())
    }

    private fun createFlatratesSubscriber(tag: String): ApiSubscriber {
        return FlatratesSubscriber(tag, this, requireContext())
    }

    private fun createPaymentSubscriber(tag:String): ApiSubscriber {
        return PaymentSubscriber(tag, this, requireContext())
    }

    private fun createBalanceSubscriber(tag: String): ApiSubscriber {
        return BalanceSubscriber(tag, this, requireContext())
    }

    private fun createContractSubscriber(tag: String): ApiSubscriber {
        return ContractSimSubscriber(tag, this, requireContext())
    }

    private fun createConsumptionSubscriber(tag: String): ApiSubscriber {
        return ConsumptionSubscriber(tag, this, requireContext())
    }

    private fun createCumulativeSubscriber(tag: String): ApiSubscriber {
        return CumulativeConsumptionSubscriber(tag, this, requireContext())
    }

    private fun createCalloutsSubscriber(): ApiSubscriber {
        val tag = requestManager?.buildKey(this, "SUB_CALLOUTS_GET") ?: ""

        return CalloutsSubscriber(tag, this, requireContext())
    }

    /**
     * Cached callouts are stored in the field but neither shown nor counted; only a fresh body
     * decrements the pending counter and reaches the NBA tile.
     */
    private fun handleCallouts(result: Result<*>) {
        callouts = result.response()?.body() as Callouts?

        if (callouts != null && !callouts!!.isCached) {
            decrementPending()
            nbaTile?.setCallouts(callouts!!)
        }
    }

    /**
     * Replaces the fragment arguments. A missing SUB_CONTENT reads as 0. For 93 the KWK check runs
     * at once when scopes are loaded, and otherwise is deferred through kwkCheckPending.
     */
    fun initFromArguments(bundle:Bundle?){
        arguments = bundle

        val args = arguments
        if (args != null) {
            val content = args.getInt("SUB_CONTENT")

            if (content == 93) {
                if (UserDataManager.getInstance().scope.isEmpty()) {
                    kwkCheckPending = true
                } else {
                    handleKwkBanner()
                }
            }
        }
    }

    /**
     * Shared subscriber pattern: onNext casts to a Retrofit Result, a result without a response is
     * ignored, a code below 400 takes the success path, and any other code is reported under this
     * request's key. A missing code falls back to 400 and so counts as an error.
     */
    class CalloutsSubscriber(tag: String, fragment: StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment: StatusFragment = fragment
        override fun onNext(result: Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        fun handleResult(result: Result<*>?) {
            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    fragment.handleCallouts(result)
                } else {
                    fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_CALLOUTS_GET",
                        true
                    )
                }
            }
        }
    }

    /**
     * The body must be non-null before the status code is looked at; the cumulative costs go to
     * the promotions helper, and the whole body is passed to handleRequestResult.
     */
    class CumulativeConsumptionSubscriber(tag: String, fragment: StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment: StatusFragment = fragment
        override fun onNext(result: Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        fun handleResult(result: Result<*>?) {
            // The body is cast once for the null check and again in each later use; each cast
            // reads the same response body.
            if (result?.response() != null && result.response()?.body() as CumulativeConsumptionCostsRequestData? != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    val cumulativeCosts =
                        (result.response()?.body() as CumulativeConsumptionCostsRequestData?)?.cumulativeCosts
                    if (cumulativeCosts != null) {
                        fragment.promotionsHelper?.setCumulativeCosts(cumulativeCosts)
                    }
                    fragment.handleRequestResult(result.response()?.body() as CumulativeConsumptionCostsRequestData?)
                } else {
                    fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_CUMULATIVE_CONSUMPTION_DATA_GET",
                        true
                    )
                }
            }
        }

    }

    /**
     * Uses ResponseCacheHelper.isSuccessCode rather than the below-400 test. A success stores the
     * contract in UserDataManager, records its contract ID and rebuilds the toolbar; errors are
     * reported without parsed request data.
     */
    class ContractSimSubscriber(tag: String, fragment: StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment: StatusFragment = fragment
        override fun onNext(result: Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        fun handleResult(result: Result<*>?) {
            if (result?.response() != null) {
                val statusCode = result.response()?.code()
                if (statusCode != null) {
                    if (ResponseCacheHelper.isSuccessCode(statusCode)) {
                        UserDataManager.getInstance().contractSim = result.response()?.body() as ContractSimData?

                        val id = (result.response()?.body() as ContractSimData?)?.contractId
                        ContractTracker.setContractId(id)
                        fragment.setupToolbar(0, null)
                    } else {
                        fragment.onHttpError(
                            context,
                            statusCode,
                            null,
                            "SUB_CONTRACT_DATA_GET",
                            true
                        )
                    }
                }
            }
        }


    }

    /**
     * Only a successful body with isReadyToPair set opens the profile notice dialog; a null body
     * or a not-ready state does nothing.
     */
    class EsimPairingSubscriber(tag: String, fragment: StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        override fun onNext(result: Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        private val fragment: StatusFragment = fragment

        fun handleResult(result: Result<*>?) {
            if (result?.response() != null) {
                val statusCode = result.response()?.code()
                if (statusCode != null) {
                    if (ResponseCacheHelper.isSuccessCode(statusCode)) {
                        val esimPairingData: EsimPairingData? =
                            result.response()?.body() as EsimPairingData?
                        if (esimPairingData != null && esimPairingData.isReadyToPair) {
                            fragment.showProfileDialog()
                        }
                    } else {
                        fragment.onHttpError(
                            context,
                            statusCode,
                            null,
                            "SUB_ESIM_PAIRING_DATA_GET",
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * Both banner and tile lists are cleared before rebuilding, so each response replaces the
     * previous banners. A 404 hides the banner before the error is reported.
     */
    class MarketingBannerSubscriber(tag: String, fragment: StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment: StatusFragment = fragment
        override fun onNext(result: Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        fun handleResult(result: Result<*>?) {
            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    val data: MarketingBannerData? =
                        result.response()?.body() as MarketingBannerData?
                    if (data != null) {
                        val singleBannerDataList = data.bannerList

                        fragment.bannerHelper?.setBanners(ArrayList())
                        fragment.tileHelper?.items = ArrayList()

                        // Sections are routed by name: ["banner"] goes to the banner list only,
                        // ["banner","tile"] to both lists through the first two checks, and
                        // ["banner","both"] to both through the third. Banners with null sections
                        // are dropped.
                        for (singleBannerData in singleBannerDataList) {
                            val bannerData = BannerMapper.map(singleBannerData, context)
                            val shownInList = bannerData.sections
                            if (shownInList != null) {
                                if (shownInList.contains("banner") && !shownInList.contains("both")) {
                                    fragment.bannerHelper?.getBanners()?.add(bannerData)
                                }

                                if (shownInList.contains("tile") && !shownInList.contains("both")) {
                                    fragment.tileHelper?.items?.add(bannerData)
                                }

                                if (shownInList.contains("both")) {
                                    fragment.bannerHelper?.getBanners()?.add(bannerData)
                                    fragment.tileHelper?.items?.add(bannerData)
                                }
                            }
                        }
                    }

                    // Runs on every response below 400, even with a null body, so the tile and
                    // banner views are resubmitted with whatever the lists hold.
                    fragment.tileHelper?.submitItems()
                    fragment.bannerHelper?.showBanner()
                } else {
                    if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        fragment.bannerHelper?.hideBanner()
                    }

                    fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_MARKETING_BANNER",
                        true
                    )
                }
            }
        }


    }

    /**
     * Keeps the amount so a 401 replay through handleTopupError can resend the same top-up.
     */
    class TopupDirectChargeSubscriber(tag:String, fragment:StatusFragment, amount:Int, context:Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment:StatusFragment = fragment
        private val amount:Int = amount

        override fun onNext(result:Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        fun handleResult(result:Result<*>?) {
            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                // A fresh tracking bundle is built for every response, carrying the amount and the
                // payment method.
                val postBundle = HashMap<String, String>()
                postBundle["o.TopupAmount"] = amount.toString()
                fragment.addPaymentMethodTracking(postBundle)

                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    fragment.handleTopupSuccess(statusCode)
                } else {
                    fragment.handleTopupError(statusCode, postBundle, amount, result)
                }
            }
        }
    }

    /**
     * A successful response overwrites the stored payment data, even with a null body, and then
     * reports it to handleRequestResult.
     */
    class PaymentSubscriber(tag: String, fragment:StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment:StatusFragment = fragment

        override fun onNext(result:Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        fun handleResult(result:Result<*>?) {
            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST

                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    val paymentData = (result.response()?.body() as PaymentData?)
                    UserDataManager.getInstance().payment = paymentData
                    fragment.handleRequestResult(paymentData)
                } else {
                    fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_PAYMENT_DATA_GET",
                        true
                    )
                }
            }
        }
    }

    /**
     * Only 401 errors are reported; other error codes are dropped here. A non-cached body
     * decrements the pending counter and is passed to the NBA tile as promos.
     */
    class PromotionsSubscriber(fragment: StatusFragment, context: Context, tag: String) : ApiSubscriber(context, tag, fragment) {
        private val fragmentRef: StatusFragment = fragment
        override fun onNext(result: Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        fun handleResult(result: Result<*>?) {
            Timber.d("getPromotionSubscriber result: [%s]", result)
            var data: TariffsListData? = null
            if (result?.response() != null) {
                val responseCode =
                    result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST

                if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                    data = result.response()?.body() as TariffsListData?
                    fragmentRef.tariffsListData = data

                    if (fragmentRef.tariffsListData != null && fragmentRef.tariffsListData?.isCached == false) {
                        fragmentRef.decrementPending()
                        fragmentRef.nbaTile?.setPromos(fragmentRef.tariffsListData!!)
                    }
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    fragmentRef.onHttpError(
                        context,
                        responseCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_PROMOTIONS_GET",
                        true
                    )
                }
            }
        }
    }

    /**
     * Hides the loading view on every result. A non-null, non-cached body decrements the pending
     * counter, while a cached or null body counts through incrementCached.
     */
    class NbaSubscriber(tag:String, fragment:StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment:StatusFragment = fragment

        override fun onNext(result:Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        fun handleResult(result:Result<*>?) {
            fragment.loadingView?.visibility = View.GONE

            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST

                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    val nbaData = result.response()?.body() as NBAData?

                    nbaData?.let {
                        fragment.nbaTile?.setNbaData(nbaData)
                        fragment.nbaTile?.bindTab(context, "status")
                    } ?: run {
                        Timber.w("DashboardStateFragment: NBA data is null")
                    }

                    if (nbaData != null && !nbaData.isCached) {
                        fragment.decrementPending()
                    } else {
                        fragment.incrementCached()
                    }
                } else {
                    fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_NBA_DATA_GET",
                        true
                    )
                }
            }
        }

        /**
         * After the stream completes, the sticky header is shown only when the NBA tile's view
         * model reports isLoaded; a missing tile or view model hides it.
         */
        override fun onCompleted() {
            super.onCompleted()
            val tileHelper = fragment.tileHelper
            if (tileHelper != null) {
                val state = fragment.nbaTile
                var isVisible = false

                if (state != null) {
                    val dashboardState = state.viewModel
                    if (dashboardState?.isLoaded == true) {
                        isVisible = true
                    }
                }

                tileHelper.updateVisibility(isVisible)
            }
        }
    }

    class FlatratesSubscriber(tag: String, fragment: StatusFragment, context: Context) :
        ApiSubscriber(context, tag, fragment) {

        private val fragment:StatusFragment = fragment

        override fun onNext(resultObj: Any?) {
            super.onNext(resultObj)
            handleResult(resultObj as Result<*>?)
        }

        /**
         * Progress is made visible and the first-update flag is cleared before the response is
         * parsed. A success stores the flatrates first, so refreshTileData and handleRequestResult
         * see the new data.
         */
        fun handleResult(resultObj: Result<*>?) {
            fragment.flatratesHelper?.setProgressVisible(true)
            fragment.flatratesHelper?.setFirstUpdateFlag(false)

            var flatrates:FlatratesData? = null
            if (resultObj?.response() != null) {
                val statusCode = resultObj.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST

                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    flatrates = resultObj.response()?.body() as FlatratesData?

                    UserDataManager.getInstance().flatrates = flatrates
                    fragment.refreshTileData()
                    fragment.handleRequestResult(flatrates)
                } else {
                    fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(resultObj),
                        "SUB_FLATRATES_GET",
                        true
                    )
                }
            }
        }

        /**
         * Shows the flatrates progress as soon as the subscription starts, before any response.
         */
        override fun onStart() {
            super.onStart()
            fragment.flatratesHelper?.showProgress()
        }
    }

    class TopupStatusSubscriber(tag: String, fragment: StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment: StatusFragment = fragment

        override fun onNext(result: Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        /**
         * A cached success returns early, so the refresh spinner and the loading or error check
         * wait for the fresh response; errors and missing responses fall through to them.
         */
        fun handleResult(result: Result<*>?) {
            fragment.progressHelper?.hideProgress()

            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                var topupStatus: TopupStatusData? = null

                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    topupStatus = result.response()?.body() as TopupStatusData?

                    val isCached = topupStatus?.isCached ?: false
                    UserDataManager.getInstance().topupStatus = topupStatus

                    fragment.updateTopupView()
                    fragment.handleRequestResult(topupStatus)

                    if (isCached) {
                        return
                    }
                } else {
                    val errorMessage = JsonHelper.parseRequestData(result)
                    fragment.onHttpError(
                        context,
                        statusCode,
                        errorMessage,
                        "SUB_TOPUP_STATUS_GET",
                        true
                    )
                }
            }

            fragment.refreshLayout?.isRefreshing = false

            // Same check as showLoadingOrError but against isPendingCount(5) instead of 3.
            if (fragment.isPendingCount(5) && !fragment.hasCachedRequests()) {
                val root = fragment.contentView
                fragment.toggleLoadingState(root, fragment.scrollView, true)
            } else if (!fragment.isPendingCount(0) && !AccountManager.getInstance().recentlyVerified) {
                fragment.showErrorMessage(context, null, true)
            }
        }

        /**
         * Shows the top-up progress when the request starts; handleResult hides it on every
         * result.
         */
        override fun onStart() {
            super.onStart()
            fragment.progressHelper?.showProgress()
        }
    }

    class ConsumptionSubscriber(tag: String, fragment: StatusFragment, context: Context) :
        ApiSubscriber(context, tag, fragment) {

        override fun onNext(result: Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        private val fragment: StatusFragment = fragment

        /**
         * Hides the loading view on every result, then passes successful bodies, including null
         * ones, to handleConsumption.
         */
        fun handleResult(result: Result<*>?) {
            fragment.loadingView?.visibility = View.GONE

            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    fragment.handleConsumption(result.response()?.body() as ConsumptionData?)
                } else {
                    fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_CONSUMPTION_DATA_GET",
                        true
                    )
                }
            }
        }
    }

    class BalanceSubscriber(tag: String, fragment: StatusFragment, context: Context) : ApiSubscriber(context, tag, fragment) {
        private val fragment:StatusFragment = fragment

        override fun onNext(result:Any?) {
            super.onNext(result)
            handleResult(result as Result<*>?)
        }

        /**
         * The top-up loading is cleared, and for the PUC user type the navigation buttons are
         * shown, before the code is checked. A cached success returns early, so the PUC-only
         * spinner reset and the loading or error check run only for fresh, failed or missing
         * responses.
         */
        fun handleResult(result:Result<*>?) {
            fragment.topupHelper?.setLoading(false)
            val userType = UserDataManager.getInstance().getUserType(context)

            if (userType == "PUC"){
                fragment.cardHelper?.show()
            }

            var balance: BalanceData? = null

            if (result?.response() != null) {
                val statusCode = result.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
                if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    balance = result.response()?.body() as BalanceData?
                    val isCached = balance?.isCached ?: false
                    fragment.updateBalanceView(balance)
                    fragment.handleRequestResult(balance)
                    if (isCached) return
                } else {
                    fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_BALANCE_DATA_GET",
                        true
                    )
                }
            }

            if (userType == "PUC"){
                fragment.refreshLayout?.isRefreshing = false
                fragment.showLoadingOrError(true)
            }
        }

        /**
         * Uses the same rule as NbaSubscriber.onCompleted, so whichever of the two finishes last
         * sets the sticky header visibility.
         */
        override fun onCompleted() {
            super.onCompleted()
            val tileHelper = fragment.tileHelper
            if (tileHelper != null) {
                val tile = fragment.nbaTile
                var showJumpButton = false
                if (tile != null) {
                    val state = tile.viewModel
                    if (state?.isLoaded == true) {
                        showJumpButton = true
                    }
                }
                tileHelper.updateVisibility(showJumpButton)
            }
        }

        /**
         * Starts the top-up loading indicator when the balance request begins; handleResult clears
         * it.
         */
        override fun onStart() {
            super.onStart()
            fragment.topupHelper?.showLoading()
        }
    }
}
