/*
 * Builds and maintains a dashboard list of the user's own tariff, bookable tariff options, a
 * tariff filter row with matching tariffs, and promotions. All rows live in one mutable `items`
 * list that the DashboardAdapter renders. onActionCompleted starts keyed requests through the
 * inherited manager. Each build method drops its group of rows by group id, rebuilds them from
 * response data plus the shared callouts and tags, inserts them at an offset summed from the
 * groups before it, and redraws the whole adapter. Section start indexes recorded while building
 * serve scroll requests from arguments, retried every 100 ms until the request flags or positions
 * report the sections ready.
 */
package de.elralia.android.ui.fragment.dashboard

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonElement
import de.elralia.android.R
import de.elralia.android.model.apimodel.Callout
import de.elralia.android.model.apimodel.CalloutPromo
import de.elralia.android.model.apimodel.Callouts
import de.elralia.android.model.apimodel.ContractSimData
import de.elralia.android.model.apimodel.DialogButtonData
import de.elralia.android.model.apimodel.HardwareRequirementsEnum
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.Tags
import de.elralia.android.model.apimodel.TargetEntity
import de.elralia.android.model.apimodel.TarifFilterEnum
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffItemStyle
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.apimodel.owntariffoverview.OwnTariffOverviewData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.BaseIntViewModel
import de.elralia.android.model.viewmodels.HeadlineSublineBasicViewModel
import de.elralia.android.model.viewmodels.HeadlineSublineViewModel
import de.elralia.android.model.viewmodels.IntValueThirdViewModel
import de.elralia.android.model.viewmodels.IntValueViewModel
import de.elralia.android.model.viewmodels.TextBlockViewModel as TagHeadlineViewModel
import de.elralia.android.model.viewmodels.TariffDetailsViewModel
import de.elralia.android.model.viewmodels.TariffItemState
import de.elralia.android.model.viewmodels.TariffOverviewViewModel
import de.elralia.android.model.viewmodels.TariffSelection
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.NPALinearLayoutManager
import permission.PermissionChecker
import de.elralia.android.model.singleton.DialogManager
import java.lang.ref.WeakReference
import java.util.Locale
import listener.ButtonClickListener
import listener.FilterOptionsListener
import listener.TariffSummaryListener
import timber.log.Timber
import rx.Subscription
import rx.functions.Action1
import rx.subscriptions.Subscriptions
import app.service.ElraliaApiService
import app.session.DialogsDataManager
import app.tariff.DashboardAdapter
import widget.ConsentButtonView

/**
 * Acts as its own refresh, tariff-click, filter, summary and button listener; setupRecyclerView
 * passes this fragment to DashboardAdapter four times beside a weak dialog callback, so row events
 * from the list land in the override methods below.
 */
class TariffFragment : AbstractTariffFragment(), SwipeRefreshLayout.OnRefreshListener, DashboardAdapter.TariffClickListener, FilterOptionsListener, TariffSummaryListener, ButtonClickListener {

    /**
     * Pending hardware choice from the arguments; onTariffFilterChanged consumes it once and sets
     * it back to null, and it is also copied into TariffSelection.secondaryFlag.
     */
    private var hardwarePreselection: Boolean? = null
    /**
     * Backing list shared with the adapter; every element is a view model whose BaseIntViewModel
     * value marks its group: 0 own tariff, 1 tariff options, 2 tariffs, 3 promotions.
     */
    private var items: MutableList<Any>? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: NPALinearLayoutManager? = null
    private var rootView: View? = null
    /**
     * Adapter indexes where the tariff, option and promotion sections start, recomputed as groups
     * are built; zero is read as not yet computed by hasAllSectionsLoaded.
     */
    private var tariffPosition = 0
    private var optionsPosition = 0
    private var promotionPosition = 0
    /**
     * Within this class, callouts is read when rows get badges and by getPromoIds, and tags when
     * option rows are grouped; while either is null, rows built meanwhile get no callouts or no
     * tag grouping.
     */
    var tags: Tags? = null
    var callouts: Callouts? = null
    var loadingView: View? = null
    /**
     * filteredTariffs is the list currently shown under the filter; it feeds getTariffById and the
     * TariffItemState rows, and while it is null loadTariffs may send its request.
     */
    var tariffItems: List<TariffItemData>? = null
    var filteredTariffs: List<TariffItemData>? = null
    var tariffOptions: List<TariffItemData>? = null
    /**
     * Per-group row lists kept after insertion so later builds can compute offsets from their
     * sizes; each stays null until its builder has run once.
     */
    private var ownTariffItems: MutableList<Any>? = null
    private var tariffEntries: MutableList<Any>? = null
    private var tariffOptionEntries: MutableList<Any>? = null
    /**
     * When non-null, the tariff and option builders finish with applyPromotions over its
     * tariffItemList instead of a plain redraw; onRefresh clears it.
     */
    var tariffsListData: TariffsListData? = null
    /**
     * Filter row currently in items; its tariffsList is the source onTariffFilterChanged picks
     * tariffs from.
     */
    private var tariffFilter: TariffSelection? = null
    /**
     * Sticker callouts keyed by their index in the callouts list; applyCallouts clears it for each
     * row, so it only ever holds one row's stickers.
     */
    private val stickerCallouts: HashMap<Int, Callout> = HashMap()
    /**
     * Request key to finished flag; the load methods write false when they send a request, and
     * scrollWhenReady waits until every entry is true.
     */
    var subscriptionFlags: MutableMap<String, Boolean>? = null
    /**
     * Starts as an empty subscription so onPause can unsubscribe before any onResume; onResume
     * replaces it with the terminatedMode subscription.
     */
    private var subscription: Subscription = Subscriptions.empty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.fragment_subscription, container, false)
        subscriptionFlags = HashMap()

        // newInstance always sets a bundle, so this block runs for its instances.
        // applyScrollTarget here runs before setupRecyclerView: items, the recycler and
        // layoutManager are still null, subscriptionFlags is empty so the readiness check passes,
        // and scrollToSection returns at the null layoutManager, so nothing scrolls and no retry
        // is posted.
        arguments?.let {
            val scrollToSection = it.getString("scrollPosition")
            applyScrollTarget(scrollToSection)
            // Must follow applyScrollTarget, which writes false into the field whenever a section
            // name is present; Bundle.getBoolean gives false for an absent key, so the field is
            // non-null from here on.
            hardwarePreselection = it.getBoolean("VVL_PRESELECTION_WITH_HARDWARE")
        }

        loadingView = rootView?.findViewById(R.id.progress_view)
        val progressBar = loadingView?.findViewById<ProgressBar>(R.id.progress)
        UiHelpers.setProgressBarColor(progressBar)
        swipeRefresh = rootView?.findViewById(R.id.swipe_refresh)
        swipeRefresh?.setOnRefreshListener(this)
        val swipeColors = ContextCompat.getColor(inflater.context, R.color.primary)
        swipeRefresh?.setColorSchemeColors(swipeColors)
        recyclerView = rootView?.findViewById(R.id.list)
        setupRecyclerView(recyclerView)
        // Visible from the start; onHttpError hides it when the summary request fails.
        loadingView?.visibility = View.VISIBLE
        return rootView
    }

    /**
     * Drops the scroll listener that setupRecyclerView attached through attachScrollListener.
     */
    override fun onDestroyView() {
        recyclerView?.clearOnScrollListeners()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        subscription.unsubscribe()
    }

    /**
     * Clearing filteredTariffs lets loadTariffs request again, and clearing tariffsListData makes
     * the tariff and option builders redraw without promotions until it is set again;
     * onActionCompleted itself does not call loadTariffs.
     */
    override fun onRefresh() {
        swipeRefresh?.isRefreshing = true
        tariffsListData = null
        filteredTariffs = null
        onActionCompleted()
    }

    override fun onResume() {
        super.onResume()
        if (activity is BottomNavActivity) {
            val bottomNavigationActivity = activity as BottomNavActivity?
            setToolbarVisibility(bottomNavigationActivity?.noFriendPermission == true)
        }
        // Tracking, the reload and the toolbar title only happen when PermissionChecker.hasAccess
        // returns true for this screen.
        if (PermissionChecker.hasAccess(activity, R.id.container, "TariffFragment")) {
            ScreenTracking.trackScreenView(requireContext(), activity?.javaClass?.simpleName ?: "no_activity", TariffFragment::class.java.simpleName)
            val fragment = this
            // The reload runs 100 ms later on the main thread; onShown reloads at once instead.
            Handler(Looper.getMainLooper()).postDelayed({ fragment.onActionCompleted() }, 100)
            // PUC users get the tariff change title, everyone else the current tariff title;
            // onShown repeats this choice.
            val title: String =
                if (UserDataManager.getInstance().getUserType(context) == "PUC") {
                    getString(R.string.menuapp_tariffchange)
                } else {
                    getString(R.string.menuapp_currentTariff)
                }
            setupToolbar(0, title)
        }
        // Subscribed on every resume, even when the permission check fails, and released in
        // onPause, so progress visibility follows terminatedMode only while resumed.
        subscription = NavigationManager.terminatedMode.subscribe(
            Action1 { setProgressVisible(it) },
            Action1 { e -> Timber.e(e) }
        )
    }

    override fun onStop() {
        super.onStop()
        // Cancels the six keyed list requests for this fragment; SUB_CONTRACT_DATA_GET and the
        // current contract summary key are not in this list.
        manager.cancelForObject(this,
            "SUB_TARIFF_SUMMARY_GET",
            "SUB_TAGS_GET",
            "SUB_CALLOUTS_GET",
            "SUB_PROMOTIONS_GET",
            "SUB_TARIFF_OPTIONS_GET",
            "SUB_TARIFFS_GET")
    }

    /**
     * Reloads right away and tracks the screen, without the permission check or delay used in
     * onResume.
     */
    override fun onShown() {
        super.onShown()
        val title: String =
            if (UserDataManager.getInstance().getUserType(context) == "PUC") {
                getString(R.string.menuapp_tariffchange)
            } else {
                getString(R.string.menuapp_currentTariff)
            }
        setupToolbar(0, title)
        onActionCompleted()
        trackScreen("tariff", "content", null)
    }

    private fun setupRecyclerView(recyclerView: RecyclerView?) {
        if (recyclerView != null) {
            // The same list object goes to the adapter, so later adds and removes on items change
            // what it shows once notified; before this runs, items is null and every list edit in
            // this class is skipped.
            items = ArrayList()
            val callback = WeakTariffCallback(this)
            layoutManager = NPALinearLayoutManager(requireContext())
            recyclerView.layoutManager = layoutManager
            // Animations are off; every change is redrawn through notifyDataSetChanged.
            recyclerView.itemAnimator = null
            // The fragment fills four listener slots, and WeakTariffCallback is the dialog result
            // listener.
            val adapter = DashboardAdapter(context, items, callback, this, this, this, this )
            recyclerView.adapter = adapter
            attachScrollListener(recyclerView)
        }
    }

    /**
     * Stops the pull-to-refresh spinner for any failed request. A 401 asks AccountManager to
     * refresh the session with a runnable that reissues only the request named by key; any other
     * code goes to ResponseCacheHelper with tracking on whatever trackError says.
     */
    override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, key: String?, trackError: Boolean) {
        swipeRefresh?.isRefreshing = false
        // Only the summary key hides the loading view; other failures leave it as it is.
        if (TextUtils.equals(key, "SUB_TARIFF_SUMMARY_GET")) {
            loadingView?.visibility = View.GONE
        }
        if (errorCode == 401) {
            val fragment = this
            val runnable = Runnable { retryFailedRequest(key, fragment) }
            AccountManager.getInstance().refreshSession(this.context, runnable)
        } else {
            ResponseCacheHelper.handleError(this.context, errorData, true)
        }
    }

    /**
     * Each create factory builds a subscriber bound to this fragment and its context under the
     * keyed name; requireContext throws when the fragment is not attached.
     */
    private fun createCalloutsSubscriber(key: String) = CalloutsSubscriber(key, this, requireContext())

    /**
     * Called first by onActionCompleted, so resetCounters runs before this and the other loads
     * each increment the pending count once. When not logged in, nothing is counted, flagged or
     * sent.
     */
    private fun loadCallouts(reload: Boolean) {
        resetCounters()
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context)) {
            incrementPending()
            // Marks the section unfinished; scrollWhenReady holds back a scroll until every entry
            // is true or all section positions are set.
            subscriptionFlags?.put("SUB_CALLOUTS_GET", false)
            val subscriber = createCalloutsSubscriber(manager.buildKey(this, "SUB_CALLOUTS_GET"))
            val observable = ElraliaApiService.getInstance().getCallouts(msisdn, subscriber)
            // reload goes straight to manager.enqueue: onActionCompleted passes false, retries
            // after a 401 pass true.
            manager.enqueue(observable, subscriber, reload)
        }
    }

    private fun createContractDataSubscriber(key: String) = ContractSimSubscriber(key, this, requireContext())

    /**
     * Unlike the other loads, it neither counts as pending nor writes a subscriptionFlags entry,
     * so it never holds back a scroll or the empty-state check; it also needs a non-empty msisdn.
     */
    private fun loadContractData(reload: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context) && !TextUtils.isEmpty(msisdn)) {
            val subscriber = createContractDataSubscriber(manager.buildKey(this, "SUB_CONTRACT_DATA_GET"))
            val observable = ElraliaApiService.getInstance().getContractData(msisdn, subscriber)
            manager.enqueue(observable, subscriber, reload)
        }
    }

    private fun createPromotionsSubscriber(key: String) = PromotionsSubscriber(key, this, requireContext())

    private fun loadPromotions(reload: Boolean) {
        // Called with false before the login check, so it runs even when no request is sent.
        toggleLoadingState(rootView, recyclerView, false)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context) && activity != null) {
            incrementPending()
            subscriptionFlags?.put("SUB_PROMOTIONS_GET", false)
            val subscriber = createPromotionsSubscriber(manager.buildKey(this, "SUB_PROMOTIONS_GET"))
            val observable = ElraliaApiService.getInstance().getPromotions(msisdn, subscriber)
            manager.enqueue(observable, subscriber, reload)
        }
    }

    private fun createTariffsSubscriber(key: String) = TargetTariffsSubscriber(key, this, requireContext())

    fun loadTariffs(reload: Boolean) {
        toggleLoadingState(rootView, recyclerView, false)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // filteredTariffs gates the request: once buildTariffItems has stored a list, later calls
        // send nothing until onRefresh sets it back to null.
        if (SessionHelper.isLoggedIn(context) && activity != null && filteredTariffs == null) {
            incrementPending()
            subscriptionFlags?.put("SUB_TARIFFS_GET", false)
            val subscriber = createTariffsSubscriber(manager.buildKey(this, "SUB_TARIFFS_GET"))
            val observable = ElraliaApiService.getInstance().getTariffs(msisdn, subscriber)
            manager.enqueue(observable, subscriber, reload)
        }
    }

    private fun createTariffSummarySubscriber(key: String) = OwnTariffOverviewSubscriber(key, this, requireContext())

    private fun loadTariffSummary(reload: Boolean) {
        toggleLoadingState(rootView, recyclerView, false)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context) && activity != null) {
            incrementPending()
            subscriptionFlags?.put("SUB_TARIFF_SUMMARY_GET", false)
            val subscriber = createTariffSummarySubscriber(manager.buildKey(this, "SUB_TARIFF_SUMMARY_GET"))
            val observable = ElraliaApiService.getInstance().getOwnTariffOverview(msisdn, subscriber)
            manager.enqueue(observable, subscriber, reload)
        }
    }

    private fun createTagsSubscriber(key: String) = TagsSubscriber(key, this, requireContext())

    /**
     * Needs only a login: no msisdn, no activity check and no loading toggle.
     */
    private fun loadTags(reload: Boolean) {
        if (SessionHelper.isLoggedIn(context)) {
            incrementPending()
            subscriptionFlags?.put("SUB_TAGS_GET", false)
            val subscriber = createTagsSubscriber(manager.buildKey(this, "SUB_TAGS_GET"))
            val observable = ElraliaApiService.getInstance().getTags(subscriber)
            manager.enqueue(observable, subscriber, reload)
        }
    }

    private fun createTariffOptionsSubscriber(key: String) = TariffOptionsSubscriber(key, this, requireContext())

    private fun loadTariffOptions(reload: Boolean) {
        toggleLoadingState(rootView, recyclerView, false)
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context) && activity != null) {
            incrementPending()
            subscriptionFlags?.put("SUB_TARIFF_OPTIONS_GET", false)
            val subscriber = createTariffOptionsSubscriber(manager.buildKey(this, "SUB_TARIFF_OPTIONS_GET"))
            val observable = ElraliaApiService.getInstance().getBookableTariffOptions(msisdn, subscriber)
            manager.enqueue(observable, subscriber, reload)
        }
    }

    /**
     * Tracks every selection, then dispatches on type and iconType. For tariffs, 1 opens the
     * switch dialog, 4 the terms and 5 the info for the id; for tariff options, 1 stores the row's
     * discount and promotionIds in the inherited credit and promotionIds fields, then opens the
     * booking dialog. Other values are only logged, and a null id reaches the dialogs as an empty
     * string.
     */
    override fun onTariffSelected(tariffInfo: TariffDetailsViewModel) {
        context?.let { TrackingManager.getInstance(it).trackScreen("tariff:contract extension:phones", "content") }
        Timber.d("ID: ${tariffInfo?.id} Type: ${tariffInfo?.type}, Action: ${tariffInfo?.iconType}")
        tariffInfo?.let {
            if (it.type == "tariff") {
                when (it.iconType) {
                    1 -> {
                        val tariffFullName = "${it.headline} ${it.subline}"
                        // Example: a callout targeting this id with promos of contexts
                        // changeTariff (id p1) and renewContract (id p2) gives the set {p1}.
                        val promotionIds = getPromoIds(callouts, it.id ?: "", "changeTariff")
                        showSwitchTariffDialog(it.id ?: "", tariffFullName, it.discount, promotionIds)
                    }
                    4 -> {
                        openTariffTerms(it.id)
                    }
                    5 -> {
                        openTariffInfo(it.id)
                    }
                    else -> {
                        Timber.d("Unknown tariff action: [%s]", it.iconType)
                    }
                }
            } else if (it.type == "tariff_option") {
                when (it.iconType) {
                    1 -> {
                        credit = it.discount
                        promotionIds = it.promotionIds
                        trackScreen("tariff:book option", "overlay", null)
                        showBookTariffOptionDialog(it.id ?: "", it.discount, it.promotionIds)
                    }
                    else -> {
                        Timber.d("Unknown tariff option action: [%s]", it.iconType)
                    }
                }
            }
        }
    }

    /**
     * Retry step of scrollWhenReady: each call posts one applyScrollTarget 100 ms later on the
     * main thread, which checks again and may post another, so the loop runs until the scroll
     * happens or applyScrollTarget returns early.
     */
    fun scheduleScroll(scrollToSection: String?, hardwarePreselection: Boolean = false) {
        val fragment = this
        Handler(Looper.getMainLooper()).postDelayed({ fragment.applyScrollTarget(scrollToSection, hardwarePreselection) }, 100L)
    }

    /**
     * Only applyArguments and the retry in scrollWhenReady pass the second argument; other calls
     * set the field and every TariffSelection row to false.
     */
    fun applyScrollTarget(scrollToSection: String?, hardwarePreselection: Boolean = false) {
        // A detached fragment stops here, which also ends the scheduleScroll retry loop; a null
        // section name returns before the field is touched.
        val ctx = context ?: return
        scrollToSection ?: return

        this.hardwarePreselection = hardwarePreselection

        // Rows get the new flag before the redraw, so the filter row shows it even when the scroll
        // still has to wait.
        items?.filterIsInstance<TariffSelection>()?.forEach {
            it.secondaryFlag = this.hardwarePreselection
        }

        refreshRecyclerAdapter()
        scrollWhenReady(scrollToSection, ctx)
    }

    /**
     * Positions come from the last build of each group. An unknown name does nothing, as does a
     * null layoutManager before setupRecyclerView; only the tariff and option jumps are tracked.
     */
    private fun scrollToSection(scrollToSection: String, context: Context) {
        val layoutManager = layoutManager ?: return
        when (scrollToSection) {
            "scrollTariff" -> {
                layoutManager.scrollToPositionWithOffset(tariffPosition, 0)
                TrackingManager.getInstance(context).trackButtonClick("tariff:extend contract:redirect")
            }
            "scrollOptions" -> {
                layoutManager.scrollToPositionWithOffset(optionsPosition, 0)
                TrackingManager.getInstance(context).trackButtonClick("tariff:book option")
            }
            "scrollPromotion" -> {
                layoutManager.scrollToPositionWithOffset(promotionPosition, 0)
            }
        }
    }

    /**
     * Fills one of three row slots by theme: badge goes to bookingCallout, content to
     * warningCallout, label to upgradeCallout; other and null themes are ignored. A slot takes the
     * first callout offered and is replaced only when a later one matches the context and the held
     * one does not. Example: a non-matching badge is kept until a matching badge arrives; a second
     * non-matching badge, or a matching one after a matching one, is ignored.
     */
    private fun assignCallout(callout: Callout, tariffInfo: TariffDetailsViewModel) {
        callout.theme?.let {
            when (it) {
                "badge" -> {
                    if (tariffInfo.bookingCallout == null || callout.isContextMatching && !tariffInfo.bookingCallout!!.isContextMatching) {
                        tariffInfo.bookingCallout = callout
                    }
                }
                "content" -> {
                    if (tariffInfo.warningCallout == null || callout.isContextMatching && !tariffInfo.warningCallout!!.isContextMatching) {
                        tariffInfo.warningCallout = callout
                    }
                }
                "label" -> {
                    if (tariffInfo.upgradeCallout == null || callout.isContextMatching && !tariffInfo.upgradeCallout!!.isContextMatching) {
                        tariffInfo.upgradeCallout = callout
                    }
                }
            }
        }
    }

    /**
     * Applies the assignCallout preference rule to sticker callouts, keyed by index in the
     * callouts list. Returns true for every sticker callout, even when the stored one is kept, so
     * applyCallouts knows to publish the sticker map.
     */
    private fun addStickerCallout(callout: Callout, i: Int): Boolean {
        var _return = false
        if ("sticker" == callout.theme) {
            if (stickerCallouts[i] == null) {
                stickerCallouts[i] = callout
            } else {
                if (stickerCallouts[i] != null && callout.isContextMatching && stickerCallouts[i]?.isContextMatching == false) {
                    stickerCallouts[i] = callout
                }
            }
            _return = true
        }
        return _return
    }

    /**
     * Replaces the filter row: the old TariffSelection is taken out, and a new one is filled from
     * the contract's early renewal fee and the tariff lists. It is inserted right after the
     * own-tariff and option groups, takes any pending hardware preselection, and
     * onTariffFilterChanged then builds the tariff rows for its renewable state. Example: with 2
     * own-tariff rows and 5 option rows the filter lands at index 7, the same index
     * buildTariffItems computes as tariffPosition.
     */
    fun showFilterTariffOptions(
        tariffsListData: TariffsListData?,
        contractData: ContractSimData?) {

        // Removal is skipped when the old row is no longer in items.
        tariffFilter?.takeIf { items?.contains(it) == true }?.let {
            items?.remove(it)
            refreshRecyclerAdapter()
        }

        tariffFilter = TariffSelection(4, TariffSelection.OptionType.defaultType()).apply {
            if (contractData != null) {
                // A null contractData leaves selectedPosition at the TariffSelection default and
                // only logs a warning.
                selectedPosition = contractData.earlyContractRenewalFee
            } else {
                Timber.w("showFilterTariffOptions: contractData is null")
            }
            applyTariffsList(tariffsListData)
        }

        // A group that has not been built yet counts as zero rows.
        val tariffOptionsSize = (tariffOptionEntries?.size ?: 0)
        val ownTariffItemsSize = ownTariffItems?.size ?: 0
        val totalSize = tariffOptionsSize + ownTariffItemsSize

        tariffFilter?.let { filter ->
            items?.add(totalSize, filter)
            refreshRecyclerAdapter()
        }

        hardwarePreselection?.let { tariffFilter?.secondaryFlag = it }
        // Passes withHardware false; onTariffFilterChanged swaps in the preselection if one is
        // still pending.
        onTariffFilterChanged(tariffFilter?.renewable ?: false, false)
    }

    /**
     * Rebuilds group 3 and appends it at the end of items. It adds a headline before the first
     * promotion with details, one row per promotion with non-empty details, then a spacer. When no
     * promotion has details, no headline or spacer is added. Rows get callouts for type promotion
     * with no context, so only callouts whose promos carry no context are attached.
     */
    fun buildPromotionItems(tariffsListData: TariffsListData?) {
        val viewModelItemPromotions = mutableListOf<Any>()
        if (null != ownTariffItems && null != tariffOptionEntries && null != tariffEntries) {
            // Recorded only once the own-tariff, option and tariff groups all exist, as the sum of
            // their sizes; example: 2 + 6 + 4 rows give 12.
            promotionPosition = (ownTariffItems?.size ?: 0) +
                (tariffOptionEntries?.size ?: 0) +
                (tariffEntries?.size ?: 0)
        }
        removeGroupItems(3)
        if (null != tariffsListData?.tariffItemList && !tariffsListData.tariffItemList.isEmpty()) {
            for (promo in tariffsListData.tariffItemList) {
                if (!TextUtils.isEmpty(promo.details)) {
                    if (viewModelItemPromotions.isEmpty()) {
                        val promoHeadline = HeadlineSublineViewModel(3)
                        promoHeadline.headline =
                            WordingManager.getInstance().lookup(
                                getString(R.string.promos_buchen_headline),
                                getString(R.string.promos_buchen_headline))
                        promoHeadline.subline =
                            WordingManager.getInstance().lookup(
                                getString(R.string.promos_buchen_subline),
                                getString(R.string.promos_buchen_subline))
                        promoHeadline.type = "promotion"
                        viewModelItemPromotions.add(promoHeadline)
                    }
                    val promoViewModel = TariffDetailsViewModel(3)
                    promoViewModel.bind(context, promo, "promotion", null)
                    applyCallouts(promoViewModel, "promotion", null, null)
                    viewModelItemPromotions.add(promoViewModel)
                }
            }
        }
        if (viewModelItemPromotions.isNotEmpty()) {
            val spaceViewModel = IntValueThirdViewModel(3)
            viewModelItemPromotions.add(spaceViewModel)
            items?.addAll(items?.size ?: 0, viewModelItemPromotions)
            refreshRecyclerAdapter()
        }
    }

    /**
     * Rebuilds group 2 from the list the filter produced. tariffPosition is where the filter row
     * sits, so a non-empty list goes one index later, just after the filter, as a headline and
     * then one row per tariff. Example: 2 own rows and 5 option rows give tariffPosition 7 and the
     * headline at 8. An empty or null list adds no rows but still becomes filteredTariffs.
     */
    private fun buildTariffItems(filteredList : List<TariffItemData>?) {
        tariffEntries = mutableListOf()
        // If either earlier group is missing, the previous tariffPosition is kept.
        if (ownTariffItems != null && tariffOptionEntries != null) {
            tariffPosition = (ownTariffItems?.size ?: 0) + (tariffOptionEntries?.size ?: 0)
        }
        var insertPosition = tariffPosition
        val headlineWording = WordingManager.getInstance()
        removeGroupItems(2)
        filteredList?.takeIf { it.isNotEmpty() }?.let {
            insertPosition += 1
            val headline = HeadlineSublineBasicViewModel(2)
            headline.headline = headlineWording.lookup(getString(R.string.passendes_headline))
            this.tariffEntries?.add(headline)
            it.forEach { tariffInfo ->
                addTariffItem(tariffInfo, 2)
            }
        }
        filteredTariffs = filteredList
        // TariffItemState rows are checked against the new filteredTariffs before the tariff rows
        // go in.
        updateItems(false)
        this.tariffEntries?.let {
            this.items?.addAll(insertPosition, it)
        }
        // With promotion data present, discounts are recomputed over the new rows; otherwise the
        // list is only redrawn.
        tariffsListData?.let {
            applyPromotions(it.tariffItemList)
        } ?: refreshRecyclerAdapter()
        // Runs after insertion so the deferred jump lands on the rebuilt section.
        scrollToTariffIfPending()
    }

    /**
     * Performs a deferred jump to the tariffs when ElraliaFragmentManager reports both stateSaved
     * and resumed, then clears both flags so it happens once per such state.
     */
    private fun scrollToTariffIfPending() {
        val fragmentManager = ElraliaFragmentManager.getInstance()
        if (fragmentManager.stateSaved && fragmentManager.resumed) {
            layoutManager?.scrollToPositionWithOffset(tariffPosition, 0)
            fragmentManager.stateSaved = false
            fragmentManager.resumed = (false)
        }
    }
    /**
     * Binds each product as a tariff_option row in the given group, with the booktariffoption
     * callout context and no hardware requirement, so only promos without a hardware requirement
     * can match; tariffOptionEntries must already exist.
     */
    private fun addTariffOptions(products: List<TariffItemData>, groupAppointment: Int) {
        for (tariffInfo in products) {
            val viewModelItemTariffOption = TariffDetailsViewModel(groupAppointment)
            viewModelItemTariffOption.bind(context, tariffInfo, "tariff_option", null)
            applyCallouts(viewModelItemTariffOption, "tariff_option", "booktariffoption", null)
            tariffOptionEntries?.add(viewModelItemTariffOption)
        }
    }

    /**
     * Rebuilds group 1 right after the own-tariff rows. With products it adds a headline, rows
     * grouped under each loaded tag, then untagged products; without products it adds a single
     * placeholder row. optionsPosition changes only in the non-empty case.
     */
    fun buildTariffOptionItems(products: List<TariffItemData>?) {
        tariffOptionEntries = mutableListOf()
        // Options start after the own-tariff rows, or at 0 before buildOwnTariffItems has run.
        val currentPosition = if (ownTariffItems != null) ownTariffItems?.size else 0
        val headlineViewModel = WordingManager.getInstance()
        removeGroupItems(1)
        if (!products.isNullOrEmpty()) {
            currentPosition?.let {
                optionsPosition = it
            }
            val tariffOptionHeadline = HeadlineSublineViewModel(1)
            tariffOptionHeadline.headline = headlineViewModel.lookup(getString(R.string.tarifflisting_buchen_headline), getString(R.string.tarifflisting_buchen_headline))
            tariffOptionHeadline.type = "tariff_option"
            tariffOptionEntries?.add(tariffOptionHeadline)

            // Tagged products only appear through this block: while tags is null they are left out
            // of this build, and when the tag list is empty they are added without tag headlines.
            tags?.tags?.let {
                if (it.size > 0) {
                    var firstItem = true
                    // Tag order follows tags and product order follows products. A product with
                    // two loaded tags appears under both, and one whose tags match no loaded tag
                    // is left out. Example: tags T1, T2 with A{T1}, B{T1,T2}, C{} give headline,
                    // T1, A, B, T2, B, then C from the untagged pass.
                    for (tag in it) {
                        var tagAdded = false
                        for (tariffInfo in products) {
                            if (tariffInfo.tags != null) {
                                for (t in tariffInfo.tags) {
                                    if (t == tag.id) {
                                        if (!tagAdded) {
                                            // firstItem is true only for the first tag headline in
                                            // the whole group.
                                            val tagViewModel =
                                                TagHeadlineViewModel(1, tag.headline, "", tag.iconApp, firstItem)
                                            tariffOptionEntries?.add(tagViewModel)
                                            tagAdded = true
                                            firstItem = false
                                        }
                                        val viewModelItemTariffOption = TariffDetailsViewModel(1)
                                        viewModelItemTariffOption.bind(context, tariffInfo, "tariff_option", null)
                                        applyCallouts(viewModelItemTariffOption, "tariff_option", "booktariffoption", null)
                                        tariffOptionEntries?.add(viewModelItemTariffOption)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    this.addTariffOptions(products.filter { tariff -> !tariff.tags.isNullOrEmpty() }, 1)
                }
            }

            // Add tariff options without tags
            val untaggedOptions = products
                .filter { tariff -> tariff.tags.isNullOrEmpty() }

            addTariffOptions(untaggedOptions, 1)

        } else {
            // Placeholder row so the group is not empty; optionsPosition keeps its old value.
            val viewModelIntValue = IntValueViewModel(1)
            tariffOptionEntries?.add(viewModelIntValue)
        }

        // currentPosition is never null here, so the group is always inserted, placeholder
        // included.
        if (tariffOptionEntries != null && currentPosition != null) {
            items?.addAll(currentPosition, tariffOptionEntries ?: mutableListOf())
        }

        tariffsListData?.let {
            applyPromotions(it.tariffItemList)
        } ?: refreshRecyclerAdapter()
    }

    /**
     * Rebuilds group 0 at the top of items: one overview row, plus a TariffItemState row bound to
     * the booked tariff for PUC users. updateItems then hands the current filteredTariffs to that
     * state row. Positions of later groups are not recomputed here; they change when those groups
     * are rebuilt.
     */
    fun buildOwnTariffItems(dataList: OwnTariffOverviewData) {
        ownTariffItems = mutableListOf()
        removeGroupItems(0)

        val tariffOverviewViewModel = TariffOverviewViewModel(0)
        tariffOverviewViewModel.populate(requireContext(), dataList)
        ownTariffItems?.add(tariffOverviewViewModel)

        if (UserDataManager.getInstance().getUserType(context) == "PUC") {
            val tariffItemState = TariffItemState(0)
            tariffItemState.bind(requireContext(), dataList.bookedTariff)
            ownTariffItems?.add(tariffItemState)
        }
        ownTariffItems?.let {
            items?.addAll(0, it)
        }
        updateItems(false)
        refreshRecyclerAdapter()
    }

    /**
     * Logs and tracks the screen, with extra data when given; without a context nothing happens.
     */
    private fun trackScreen(screenName: String, screenType: String, additionalData: HashMap<String, String>?) {
        val trackingManager = context?.let { TrackingManager.getInstance(it) }
        if (trackingManager != null) {
            Timber.tag("Tracked Tariff")
                .d("$screenName $screenType")

            if (additionalData != null) {
                trackingManager.trackScreenWithData(screenName, screenType, additionalData)
            } else {
                trackingManager.trackScreen(screenName, screenType)
            }
        }
    }

    /**
     * Takes a new arguments bundle for an existing instance. The hardware flag is stored and
     * pushed into the current filter row, and the scroll is attempted only when a section name is
     * present. A null bundle sets the flag to null, and a bundle without the key gives false.
     */
    fun applyArguments(args: Bundle?) {
        val savedScrollTo = args?.getString("scrollPosition")
        hardwarePreselection = args?.getBoolean("VVL_PRESELECTION_WITH_HARDWARE")
        val tariffFilter = tariffFilter
        tariffFilter?.secondaryFlag = hardwarePreselection
        savedScrollTo?.let { applyScrollTarget(it, hardwarePreselection ?: false) }
    }

    /**
     * Opens the early renewal info with ARGS_GLOBAL_FEE set to true.
     */
    override fun openEarlyRenewalInfo() {
        val extras = Bundle()
        extras.putBoolean("ARGS_GLOBAL_FEE", true)
        NavigationManager.openFragment(activity, ContractEarlyRenewalInfoFragment::class.java, extras, -1)
    }

    /**
     * Recomputes discounts and promotion ids on every TariffDetailsViewModel row from scratch. All
     * rows are reset first, so a call after a rebuild never counts a discount twice. Each
     * promotion aimed at booktariffoption attaches its id to the option rows it targets, and every
     * promotion with a productTarget adds its credit to targeted tariff and option rows through
     * applyPromotionToTargets.
     */
    fun applyPromotions(promotions: List<TariffItemData>) {
        items?.filterIsInstance<TariffDetailsViewModel>()?.forEach {
            it.discount = 0
            it.clearPromotionIds()
        }
        for (promotion in promotions) {
            if (promotion.promoContext == "booktariffoption" && promotion.productTarget != null) {
                val tariffOptionList = promotion.productTarget!!.tariffOptionList
                items?.filterIsInstance<TariffDetailsViewModel>()?.forEach { viewModel ->
                    for (tariffOption in tariffOptionList) {
                        if (viewModel.id == tariffOption.id) {
                            // A null promotion id is recorded as an empty string.
                            viewModel.addPromotionId(promotion.id ?: "")
                        }
                    }
                }
            }
            promotion.productTarget?.let {
                applyPromotionToTargets(it.tariffList, promotion, TargetEntity.TARIFFS.value)
                applyPromotionToTargets(it.tariffOptionList, promotion, TargetEntity.TARIFF_OPTIONS.value)
            }
        }
    }

    /**
     * Adds one promotion's credit to each row whose id is in the target list. A row takes part
     * only when its filterEnum yields a hardware requirement that fits the promotion: SIM_ONLY
     * rows take promotions without hardware classes, SIM_PLUS rows those with. Example: a
     * renewable-with-hardware row matches a promotion listing two hardware classes, but the same
     * row is skipped for one listing none.
     */
    private fun applyPromotionToTargets(promoTariffs: List<TariffItemData>, promo: TariffItemData, targetEntity: String) {
        items?.filterIsInstance<TariffDetailsViewModel>()?.forEach { viewModel ->
            for (tariff in promoTariffs) {
                if (viewModel.id == tariff.id) {
                    val promoHasHardware = promo.productTarget?.hardwareClasses?.isNotEmpty() == true
                    val tariffHardwareRequirement = getHardwareRequirement(viewModel)

                    if (tariffHardwareRequirement == null || !matchesHardware(tariffHardwareRequirement, promoHasHardware)) {
                        continue
                    }
                    // Tariff targets use the renewContract context for both hardware kinds; option
                    // targets use booktariffoption.
                    val tariffContext = if (targetEntity == TargetEntity.TARIFFS.value) {
                        when (tariffHardwareRequirement) {
                            HardwareRequirementsEnum.SIM_PLUS, HardwareRequirementsEnum.SIM_ONLY -> "renewContract"
                        }
                    } else {
                        "booktariffoption"
                    }
                    val promoCredit = UiHelpers.sumIncentiveDiscount(viewModel.automaticExtension, promo, targetEntity, tariffContext)
                    // A promotion style replaces the row style unless it is NONE, so the last
                    // styled promotion applied wins.
                    if (promo.style != TariffItemStyle.NONE) {
                        viewModel.style = promo.style
                    }
                    // Credits add up when several promotions target one row; applyPromotions
                    // resets them before each pass.
                    viewModel.discount = viewModel.discount + promoCredit
                }
            }
        }
        // Redraws after each target list, so twice for every promotion with a productTarget.
        refreshRecyclerAdapter()
    }

    /**
     * Only the two renewable filter states map to a requirement; every other state and a null row
     * give null.
     */
    private fun getHardwareRequirement(item: TariffDetailsViewModel?): HardwareRequirementsEnum? = when (item?.filterEnum) {
        TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE -> HardwareRequirementsEnum.SIM_PLUS
        TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE -> HardwareRequirementsEnum.SIM_ONLY
        else -> null
    }

    /**
     * Example: a SIM_ONLY row with a promotion that has hardware classes gives false.
     */
    private fun matchesHardware(tariffWithHardware: HardwareRequirementsEnum, promoWithHardware: Boolean): Boolean {
        return (tariffWithHardware == HardwareRequirementsEnum.SIM_ONLY && !promoWithHardware) ||
                (tariffWithHardware == HardwareRequirementsEnum.SIM_PLUS && promoWithHardware)
    }

    /**
     * Maps a tariff row's filter state to its callout context; any other state gives an empty
     * string rather than null.
     */
    private fun getTariffContext(item: TariffDetailsViewModel): String? = when {
        item.filterEnum == TarifFilterEnum.IS_CHANGEABLE -> "changeTariff"
        item.filterEnum == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE ||
                item.filterEnum == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE -> "renewContract"
        else -> ""
    }

    private fun createCurrentContractCallback(subscriberKey: String, loading: MutableState<Int>): ApiSubscriber {
        return ContractSummarySubscriber(subscriberKey, this@TariffFragment, loading, requireContext())
    }

    /**
     * Requests the contract summary document through the ApiManager singleton under its own key,
     * which onStop does not cancel. loading is set to 0 and handed to ContractSummarySubscriber;
     * without a context nothing is sent and loading is left unchanged.
     */
    override fun loadCurrentContract(loading : MutableState<Int>) {

        context?.let {
            loading.value = 0
            val msisdn =  UserDataManager.getInstance().getMsisdn(it)
            val call = ElraliaApiService.getInstance().getContractSummaryDocument(msisdn)
            val callback = createCurrentContractCallback(
                ApiManager.getInstance().buildKey(it, "SUB_TARIFF_CURRENT_CONTRACT_SUMMARY"),
                loading)
            ApiManager.getInstance().enqueue(call, callback, false)
        }
    }

    companion object {

        /**
         * Collects the ids of promos with the given context from every callout that has a target
         * with targetId. Duplicate ids collapse in the set, and an empty targetId matches nothing.
         */
        fun getPromoIds(callouts: Callouts?, targetId: String, context: String): Set<String> {
            val promoIds = HashSet<String>()
            if (callouts?.callouts != null) {
                for (callout in callouts.callouts.orEmpty()) {
                    for (target in callout.targets) {
                        if (!TextUtils.isEmpty(targetId) && target.id == targetId) {
                            for (promo in callout.promos) {
                                promo as CalloutPromo
                                if (!TextUtils.isEmpty(promo.context) && promo.context == context) {
                                    promo.id?.let { promoIds.add(it) }
                                }
                            }
                        }
                    }
                }
            }
            return promoIds
        }

        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): TariffFragment {
            // A null bundle becomes an empty one, so onCreateView always finds arguments.
            val bundle = args ?: Bundle()
            return TariffFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun setProgressVisible(show: Boolean) {
        super.setProgressVisible(show)
    }

    /**
     * Forwards trackError unchanged, while onHttpError always tracks.
     */
    override fun handleError(context: Context?, errorCode: Int?, errorData: RequestData?, key: String?, trackError: Boolean) {
        ResponseCacheHelper.handleError(context, errorData, trackError)
    }

    /**
     * Reloads the sections with reload false. loadCallouts comes first because it resets the
     * counters the other loads increment. Responses arrive independently, so rows built before
     * callouts or tags have arrived use whatever those fields hold at that moment.
     */
    override fun onActionCompleted() {
        loadCallouts(false)
        loadTags(false)
        loadTariffSummary(false)
        loadTariffOptions(false)
        loadContractData(false)
        loadPromotions(false)
    }

    /**
     * Acts only when isPendingCount(0) holds. If items already has rows, it shows the error
     * message unless a login is in progress; if items is empty or missing, it calls
     * toggleLoadingState with true instead.
     */
    fun showErrorOrEmptyState(trackError: Boolean) {
        if (isPendingCount(0)) {
            val list = items
            if (list != null && list.size != 0) {
                if (!AccountManager.getInstance().loginInProgress) {
                    showErrorMessage(context, null, trackError)
                }
            } else {
                toggleLoadingState(rootView, recyclerView, true)
            }
        }
    }

    /**
     * Pushes filteredTariffs, the user type and both flags into every TariffItemState row in place
     * and does not redraw; with items still null it returns at once.
     */
    fun updateItems(hasError: Boolean, setFinished : Boolean = false) {
        val itemsData = items ?: return
        for (i in 0 until itemsData.size) {
            if (itemsData[i] is TariffItemState) {
                val tariffItemState = itemsData[i] as TariffItemState?
                val payment = UserDataManager.getInstance().getUserType(context)
                tariffItemState?.updateState(filteredTariffs, payment, hasError, setFinished)
            }
        }
    }
    /**
     * Tracks the renewable and changeable buttons, then scrolls to tariffPosition for every id,
     * unknown ones included.
     */
    override fun onButtonClick(id: String) {
        val layoutManager = layoutManager
        when (id) {
            "TariffRenewableButton" -> {
                context?.let {
                    TrackingManager.getInstance(it).trackButtonClick("tariff:extend contract:redirect")
                }
            }
            "TariffChangeableButton" -> {
                context?.let {
                    TrackingManager.getInstance(it).trackButtonClick("tariff:switch contract:redirect")
                }
            }
        }
        layoutManager?.scrollToPositionWithOffset(tariffPosition, 0)
    }

    /**
     * Removes every row whose BaseIntViewModel value equals groupId, then redraws. Each element is
     * cast to BaseIntViewModel, so every row type put into items has to extend it.
     */
    private fun removeGroupItems(groupId: Int) {
        val iterator = items?.iterator()
        while (iterator?.hasNext() == true) {
            val item = iterator.next() as BaseIntViewModel?
            if (item != null && item.value == groupId) iterator.remove()
        }
        refreshRecyclerAdapter()
    }

    /**
     * Attaches callouts to one row. A callout applies when one of its targets has this type and
     * the row's id, and either none of its promos has a context or one promo's context equals
     * tariffContext ignoring case, with a hardware requirement that is null or equal. Example: for
     * renewContract and SIM_ONLY, a promo with context RenewContract and no requirement matches
     * and its id is recorded; a callout whose only promo has context changeTariff is skipped.
     */
    private fun applyCallouts(tariffInfo: TariffDetailsViewModel, type: String?, tariffContext: String?, hardwareRequirement: HardwareRequirementsEnum?) {
        var hasSticker = false
        // Cleared per row, so promotions collects only this row's stickers.
        stickerCallouts.clear()
        if (callouts?.callouts != null) {
            for (i in callouts?.callouts?.indices!!) {
                val callout = callouts?.callouts!![i]
                for (target in callout.targets) {
                    if (!TextUtils.isEmpty(target.type) && target.type == type) {
                        if (!TextUtils.isEmpty(target.id) && target.id == tariffInfo.id) {
                            // promoFound means some promo has a context; calloutContext means one
                            // of them matched this row.
                            var promoFound = false
                            var calloutContext = false
                            if (callout.promos != null) {
                                // The label leaves the promo loop at the first match, so one promo
                                // id is recorded per matching target.
                                outer@ for (promo in callout.promos) {
                                    promo as CalloutPromo
                                    if (!TextUtils.isEmpty(promo.context)) {
                                        promoFound = true
                                        if (tariffContext != null && promo.context?.lowercase(Locale.getDefault()) == tariffContext.lowercase(Locale.getDefault())) {
                                            if (promo.hardwareRequirement == null || promo.hardwareRequirement == hardwareRequirement) {
                                                callout.matchingContextPromoIds?.add(promo.id ?: "")
                                                calloutContext = true
                                                break@outer
                                            }
                                        }
                                    }
                                }
                            }
                            // Written onto the shared Callout before assignCallout and
                            // addStickerCallout compare isContextMatching, so those comparisons
                            // use this row's result.
                            callout.isContextMatching = calloutContext
                            callout.hasContext = promoFound
                            if (!promoFound || calloutContext) {
                                assignCallout(callout, tariffInfo)
                                hasSticker = addStickerCallout(callout, i) || hasSticker
                            }
                        }
                    }
                }
            }
            // promotions is replaced only when a sticker applied; otherwise the row keeps its
            // previous value.
            if (hasSticker) {
                tariffInfo.promotions = ArrayList(stickerCallouts.values)
            }
        }
    }

    /**
     * Picks the tariff list for the filter state and rebuilds group 2 from it. A pending
     * hardwarePreselection replaces withHardware once and is then cleared, so only the first
     * change after new arguments uses it. Without a filter row or tariff list nothing happens.
     */
    override fun onTariffFilterChanged(renewal: Boolean, withHardware: Boolean) {
        var hardware = withHardware
        this.hardwarePreselection?.let {
            hardware = it
            this.hardwarePreselection = null
        }
        val data = tariffFilter?.tariffsList

        data?.let { d ->
            val list = when {
                // Non-renewal shows tariffs with the change condition. If the filter offers both
                // renewal variants, the hardware choice picks the list; otherwise the list without
                // hardware is used, falling back to the one with hardware when it is empty.
                !renewal -> d.tariffListWithChangeCondition
                tariffFilter?.renewableWithAndWithoutHardware == true -> d.getTariffListWithRenewableCondition(hardware)
                else -> {
                    val list = d.getTariffListWithRenewableCondition(false)
                    if (list.isEmpty()) {
                        d.getTariffListWithRenewableCondition(true)
                    } else {
                        list
                    }
                }
            }
            buildTariffItems(list)
        }
    }

    /**
     * Redraws the whole list; before the recycler and its adapter exist it does nothing.
     */
    private fun refreshRecyclerAdapter() {
        if (recyclerView != null && recyclerView!!.adapter != null) {
            // Dropping pooled view holders makes the full rebind create fresh ones.
            recyclerView?.recycledViewPool?.clear()
            // notifyDataSetChanged during a layout pass throws IllegalStateException, so while the
            // list is laying out the change is posted to run after the pass.
            if (recyclerView?.isComputingLayout == false) {
                recyclerView?.adapter?.notifyDataSetChanged()
            } else {
                recyclerView?.post { refreshRecyclerAdapter() }
            }
        }
    }

    /**
     * Builds a dialog from the JSON stored under url in DialogsDataManager. Headline and copy fill
     * the text views, and each buttons entry is read with Gson into DialogButtonData and shown as
     * a ConsentButtonView. Nothing is shown without a context or when no data is stored for the
     * url.
     */
    override fun showDialogFromUrl(url: String) {
        context?.let { context ->
            val data = DialogsDataManager.getInstance().getDialog(url)
            data?.let {
                val heading = data["headline"].asString
                val copy = data["copy"].asString
                val buttons =data["buttons"].asJsonArray
                val dialog = Dialog(context)

                val adjustingView = layoutInflater.inflate(R.layout.dialog_simple, null)
                val headingView = adjustingView.findViewById<CustomTextView>(R.id.heading)
                val copyView = adjustingView.findViewById<CustomTextView>(R.id.copy)
                // cancelable only controls the extra cancel label; the dialog itself is made
                // cancelable below in every case.
                if (data["cancelable"].asBoolean) {
                    adjustingView.findViewById<CustomTextView>(R.id.lblCancel).run {
                        visibility = View.VISIBLE
                        setOnClickListener { view -> dismissDialog(dialog, view) }
                    }
                }
                headingView.text = heading
                copyView.text = copy
                copyView.enableLinkMovement()

                val buttonLayout = adjustingView.findViewById<LinearLayout>(R.id.buttonLayout)

                for (i in 0 until buttons.size()) {
                    val buttonData: JsonElement = buttons.get(i)
                    val dialogButton = Gson().fromJson(buttonData, DialogButtonData::class.java)

                    val button = ConsentButtonView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // The button's view id is its index in the buttons array.
                        id = i
                        bind(dialogButton, DialogCancelListener(dialog))
                    }
                    buttonLayout.addView(button)
                }
                dialog.setCancelable(true)
                dialog.setContentView(adjustingView)
                dialog.show()
            }
        }
    }

    /**
     * cancel rather than dismiss, so any cancel listener set on the dialog also runs.
     */
    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.cancel()
    }

    /**
     * Returns the first tariffItems entry whose type is tariff, or null when tariffItems is null
     * or has no such entry.
     */
    override val currentTariff: TariffItemData? get() {
        tariffItems?.let {
            for (i in it.indices) {
                val tariff = it[i]
                if (tariff.type != null && tariff.type == "tariff") {
                    return tariff
                }
            }
        }
        return null
    }

    private fun addTariffItem(item: TariffItemData, groupId: Int) {
        val viewModel = TariffDetailsViewModel(groupId)
        // Bound with the current filter row; the callout context and hardware requirement on the
        // next line are read from filterEnum as it stands after bind.
        viewModel.bind(context, item, "tariff", tariffFilter)
        applyCallouts(viewModel, "tariff", getTariffContext(viewModel), getHardwareRequirement(viewModel))
        tariffEntries?.add(viewModel)
    }

    /**
     * Searches only filteredTariffs, so a tariff outside the current filter, or any id before the
     * first build, gives null.
     */
    override fun getTariffById(tariffId: String?): TariffItemData? {
        return filteredTariffs?.firstOrNull { tariff ->
            tariff.id != null && tariff.id == tariffId
        }
    }

    /**
     * Searches tariffOptions; entries with a null id never match.
     */
    override fun getTariffOptionById(tariffOptionId: String): TariffItemData? {
        return tariffOptions?.firstOrNull { tariffOption ->
            tariffOption.id != null && tariffOption.id == tariffOptionId
        }
    }

    /**
     * Reissues one failed request with reload true after a session refresh. Each counted load
     * decrements the pending count first, since the load increments it again. Contract data skips
     * the decrement because loadContractData never counts. Unknown keys are ignored.
     */
    private fun retryFailedRequest(key: String?, fragment: TariffFragment) {
        when (key) {
            "SUB_TARIFF_SUMMARY_GET" -> {
                fragment.decrementPending()
                fragment.loadTariffSummary(true)
            }
            "SUB_TAGS_GET" -> {
                fragment.decrementPending()
                fragment.loadTags(true)
            }
            "SUB_TARIFF_OPTIONS_GET" -> {
                fragment.decrementPending()
                fragment.loadTariffOptions(true)
            }
            "SUB_CALLOUTS_GET" -> {
                fragment.decrementPending()
                fragment.loadCallouts(true)
            }
            "SUB_PROMOTIONS_GET" -> {
                fragment.decrementPending()
                fragment.loadPromotions(true)
            }
            "SUB_CONTRACT_DATA_GET" -> {
                fragment.loadContractData(true)
            }
            "SUB_TARIFFS_GET" -> {
                fragment.decrementPending()
                fragment.loadTariffs(true)
            }
        }
    }

    /**
     * Treats zero as not yet computed for each of the three section positions.
     */
    private fun hasAllSectionsLoaded(): Boolean {
        return tariffPosition != 0 && promotionPosition != 0 && optionsPosition != 0
    }

    /**
     * Ready when every flag is true, which also holds for an empty map, or when all three
     * positions are set.
     */
    private fun allSectionsReady(flags: Map<String, Boolean>): Boolean {
        return flags.count { it.value } == flags.size || hasAllSectionsLoaded()
    }

    /**
     * Scrolls now, or reschedules through scheduleScroll carrying the current
     * hardwarePreselection. For PUA users tariffPosition is forced to 1 first, which also makes it
     * count as computed.
     */
    private fun scrollWhenReady(scrollToSection: String, context: Context) {
        if (UserDataManager.getInstance().getUserType(activity) == "PUA") {
            tariffPosition = 1
        }
        // A null map ends the attempt with no retry.
        subscriptionFlags?.let {
            if (allSectionsReady(it)) {
                scrollToSection(scrollToSection, context)
            } else {
                scheduleScroll(scrollToSection, hardwarePreselection ?: false)
            }
        }
    }

    /**
     * Dialog result listener given to the adapter. It references the fragment weakly, so it does
     * not keep the fragment reachable, and callbacks after the fragment is gone do nothing.
     */
    class WeakTariffCallback(fragment: TariffFragment) : DialogManager.ResultListener {
        private val fragmentReference = WeakReference(fragment)

        override fun onError() {
            val fragment = fragmentReference.get()
            fragment?.showErrorMessage(fragment.context, null, true)
        }

        /**
         * Rebuilds the own-tariff rows from the overview cached in UserDataManager, or requests
         * the summary when none is cached.
         */
        override fun onSuccess() {
            val fragment = fragmentReference.get()
            if (fragment != null) {
                val data = UserDataManager.getInstance().tariffOverview
                if (data != null) {
                    fragment.buildOwnTariffItems(data)
                } else {
                    fragment.loadTariffSummary(false)
                }
            }
        }
    }
}
