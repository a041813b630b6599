/*
 * Shows one tariff, tariff option or promotion as a list in a RecyclerView, built from several API
 * responses. onResume picks the id, either from the arguments or from the default tariff in the
 * summary held by UserDataManager, and loads the detail for the current contentType. The nested
 * subscriber classes receive each response, store it in the fragment's fields and call
 * rebuildItems, which clears and refills the one items list that the TariffAdapter renders. Detail
 * responses start follow-up requests for the summary, callouts and promotions, and promotions
 * adjust credit and itemStyle through processTariffs before the list is rebuilt again. Failed
 * requests go to onHttpError, which refreshes the session on 401 and repeats the request by its
 * name through retryRequest.
 */
package de.elralia.android.ui.fragment.dashboard

import android.app.Activity
import android.app.Dialog
import android.content.Context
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
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.apimodel.Callout
import de.elralia.android.model.apimodel.Callouts
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TargetEntity
import de.elralia.android.model.apimodel.TarifFilterEnum
import de.elralia.android.model.apimodel.TariffConditionData
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffItemStyle
import de.elralia.android.model.apimodel.TariffsListData
import de.elralia.android.model.apimodel.TariffsSummeryListData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.SessionHelper
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.TariffHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.BlankModel
import de.elralia.android.model.viewmodels.CalloutGroupViewModel
import de.elralia.android.model.viewmodels.CalloutViewModel
import de.elralia.android.model.viewmodels.IntValueThirdViewModel
import de.elralia.android.model.viewmodels.LabelModel
import de.elralia.android.model.viewmodels.LabeledLinkModel
import de.elralia.android.model.viewmodels.PlaceholderModel
import de.elralia.android.model.viewmodels.StringValueViewModel
import de.elralia.android.model.viewmodels.TariffConditionViewModel
import de.elralia.android.model.viewmodels.TariffItemStatus
import de.elralia.android.model.viewmodels.TariffItemViewModel
import de.elralia.android.model.viewmodels.TariffPriceViewModel
import de.elralia.android.model.viewmodels.TariffSelection
import de.elralia.android.model.viewmodels.TextPair
import de.elralia.android.model.viewmodels.ValueModel
import de.elralia.android.ui.fragment.dashboard.forms.PreCancellationFragment
import de.elralia.android.utils.helper.NPALinearLayoutManager
import de.elralia.android.model.singleton.DialogManager
import app.dialog.TariffCancellation
import dialog.TariffOptionDialog
import app.image.JsonHelper
import app.image.TariffHelper as PromotionHelper
import listener.FilterOptionsListener
import timber.log.Timber
import permission.PermissionChecker
import retrofit2.adapter.rxjava.Result
import app.service.ElraliaApiService
import app.tariff.TariffAdapter
import java.lang.ref.WeakReference

/**
 * MenuProvider is used only to turn the home button into a back press. ApiSubscriber.ErrorHandler
 * is served by handleError, and FilterOptionsListener by onTariffFilterChanged. The fragment owns
 * all list state, and the nested subscribers write into its private fields directly.
 */
class TariffDetailFragment : AbstractTariffFragment(), MenuProvider, ApiSubscriber.ErrorHandler, FilterOptionsListener {

    /**
     * Null until onCreateView finds R.id.list; every use is null-safe, so calls made before the
     * view exists change state without touching the UI.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Created in setupRecyclerView, and the same instance is handed to TariffAdapter. rebuildItems
     * and removeOptionButton change it in place and never replace it, so the adapter sees every
     * change once it is notified. While it is null, every items?.add is skipped.
     */
    private var items: ArrayList<Any>? = null

    /**
     * Hidden in onHttpError and by the detail subscribers when their response has been handled.
     */
    private var progressView: View? = null

    /**
     * Set in onCreateView from the TYPE argument: 63 gives "tariff_option", 68 gives "promotion"
     * and any other value gives "tariff". It chooses the detail endpoint in selectTariff and the
     * rows that rebuildItems adds.
     */
    private var contentType: String? = null

    /**
     * Reset in onResume, then filled from the TARIFF_ID argument or from the default tariff's id.
     * When it stays empty, onActionCompleted loads the summary first, and TariffSummarySubscriber
     * sets it from the default tariff.
     */
    private var tariffId: String? = ""

    /**
     * initially "null", updated with calls to [findDefaultTariff]
     */
    private var defaultTariff: TariffItemData? = null
    /**
     * Written only by TariffDetailSubscriber and cleared in onResume. TariffSummarySubscriber
     * checks it to decide between a plain rebuild and choosing the default tariff.
     */
    private var selectedTariff: TariffItemData? = null
    /**
     * Written by TariffOptionDetailSubscriber. It is also the option that the booking dialog, the
     * cancel request and the cancel retry act on.
     */
    private var selectedTariffOption: TariffItemData? = null

    /**
     * Points to whichever of selectedTariff and selectedTariffOption arrived last. rebuildItems,
     * applyCallouts, loadCallouts and onPromoSelected all work on this object only.
     */
    private var currentItem: TariffItemData? = null

    /**
     * These flags outlive the button objects. rebuildItems recreates the buttons on every call and
     * copies the flags into them, so an active state set earlier carries over.
     */
    private var promoActive = false
    private var optionActive = false
    /**
     * References to the button rows currently in items, so that the activate and deactivate
     * methods can find their adapter position with indexOf. A stale reference that is no longer in
     * the list gives -1 and is skipped.
     */
    private var promoButton: TariffItemStatus? = null
    private var optionButton: TariffItemStatus? = null

    /**
     * Cache key of the last detail request, built before the request is sent.
     * CancelOptionSubscriber deletes this cache file after a successful cancellation, so the next
     * load does not show the old state.
     */
    private var requestUrl: String? = null
    /**
     * Sticker callouts from the last applyCallouts. A non-empty map fills the slider of a
     * TariffItemViewModel, or gives its first entry as the third callout of a
     * CalloutGroupViewModel.
     */
    private var calloutMap: Map<Int, Callout>? = hashMapOf()
    /**
     * Badge callout from collectCallouts, used as the first callout of whichever header row
     * rebuildItems builds.
     */
    private var primaryCallout: Callout? = null

    /**
     * content callout
     */
    private var secondaryCallout: Callout? = null
    /**
     * When non-null, rebuildItems puts a callout row at the top of the list.
     */
    private var labelCallout: Callout? = null

    // own tariff options
    private var hasRenewableTariffs = false
    /**
     * From ARGS_SHOW_OWN_TARIF. When true, rebuildItems skips the condition, transfer fee and
     * rules rows, shows only PDFs marked "subscription", and builds the own-tariff buttons instead
     * of the change or renew buttons.
     */
    private var showOwnTariff = false
    /**
     * Copied into TariffItemViewModel.selected only.
     */
    private var isOwnTariff = false

    /**
     * Starts equal to showOwnTariff in onCreateView. It is cleared when SUB_TARIFFS_GET fails, or
     * when its result is neither contract-changeable nor renewable.
     */
    private var showWithdrawButton = false
    /**
     * Set to true by TariffDetailSubscriber when the tariff is not the own one, and passed to the
     * price row.
     */
    private var renewable = false
    /**
     * One-shot flag from the arguments: the first rebuildItems that sees it clears it and opens
     * the termination dialog.
     */
    private var showWithdrawDialog = false

    /**
     * Only ever replaced by a style other than NONE, from processTariffs or onPromoSelected. A
     * later promotion without a style therefore keeps the earlier style.
     */
    private var itemStyle: TariffItemStyle? = TariffItemStyle.NONE
    /**
     * Promotions response kept after its first arrival. Detail subscribers then rerun
     * processTariffs on it instead of requesting promotions again.
     */
    private var tariffsList: TariffsListData? = null

    // tariff transfer model
    private var tariffCondition: TariffSelection? = null
    /**
     * Last callouts response, kept so that onTariffFilterChanged can apply it again and the switch
     * dialog can collect promo ids from it.
     */
    private var callouts: Callouts? = null
    /**
     * Defaults to IS_CHANGEABLE. onCreateView replaces it from FILTER_SETTING, and
     * onTariffFilterChanged switches it between the two renewal values.
     */
    private var tariffFilter = TarifFilterEnum.IS_CHANGEABLE

    /**
     * Returns the default tariff from the summary, not the tariff shown; it stays null until
     * findDefaultTariff finds an entry of type "tariff".
     */
    override val currentTariff: TariffItemData?
        get() = defaultTariff

    /**
     * Also the last step of onResume. With a known id it reloads the detail using the cache;
     * otherwise it fetches the summary without cache and without an error dialog, and
     * TariffSummarySubscriber then selects the default tariff.
     */
    override fun onActionCompleted() {
        if (!TextUtils.isEmpty(tariffId)) {
            selectTariff(tariffId)
        } else {
            loadTariffSummary(false, false)
        }
    }

    /**
     * The id is not compared; the tariff loaded last is returned, or null if none has arrived.
     */
    override fun getTariffById(id: String?): TariffItemData? = selectedTariff

    /**
     * Like getTariffById, the argument is not used and the last loaded option is returned.
     */
    override fun getTariffOptionById(tariffOptionId: String): TariffItemData? = selectedTariffOption

    /**
     * The transfer fee comes from currentItem and falls back to 0 while nothing is loaded.
     */
    override fun openEarlyRenewalInfo() {
        Bundle().apply {
            putBoolean("ARGS_GLOBAL_FEE", false)
            putInt("ARGS_TRANSFER_FEE", currentItem?.transferFee ?: 0)
        }.also {
            NavigationManager.openFragment(activity, ContractEarlyRenewalInfoFragment::class.java, it, -1)
        }
    }

    /**
     * Does nothing when logged out or detached from an activity. withCache decides whether the
     * callback is also handed to getTariffSummary or null is passed there; the request always goes
     * to manager.enqueue with the same callback. incrementPending runs before the request is
     * enqueued.
     */
    private fun loadTariffSummary(showErrorDialog: Boolean, withCache: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context) && activity != null) {
            incrementPending()
            val callback = createSummarySubscriber(manager.buildKey(this, "SUB_TARIFF_SUMMARY_GET"))
            ElraliaApiService.getInstance().getTariffSummary(msisdn, if (withCache) callback else null)
                .apply { manager.enqueue(this, callback, showErrorDialog) }
        }
    }

    /**
     * Needs the contractManagement permission as well as a login, unlike the summary request. It
     * is called only in own-tariff mode, from onResume and from the retry after a 401.
     */
    private fun loadTariffs(showErrorDialog: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context) &&
            PermissionChecker.hasAccess(activity, R.id.contractManagement, "TariffDetailFragment") &&
            activity != null
        ) {
            incrementPending()
            val callback = createTariffsSubscriber(manager.buildKey(this, "SUB_TARIFFS_GET"))
            ElraliaApiService.getInstance().getTariffs(msisdn, callback)
                .apply { manager.enqueue(this, callback, showErrorDialog) }
        }
    }

    /**
     * For a tariff, callouts are fetched only when it is renewable with or without hardware, or
     * changeable. For options and promotions they are fetched whenever an item is loaded. Without
     * a currentItem nothing is requested.
     */
    private fun loadCallouts(showErrorDialog: Boolean) {

        val current = currentItem
        if (current != null &&
            (contentType != "tariff" ||
                    current.isRenewableWithoutHardware ||
                    current.isRenewableWithHardware ||
                    current.isContractChangeable)
        ) {
            val msisdn = UserDataManager.getInstance().getMsisdn(context)
            if (SessionHelper.isLoggedIn(context)) {
                incrementPending()
                val callback = createCalloutsSubscriber(manager.buildKey(this, "SUB_CALLOUTS_GET"))
                ElraliaApiService.getInstance().getCallouts(msisdn, callback)
                    .apply { manager.enqueue(this, callback, showErrorDialog) }
            }
        }
    }

    /**
     * Without a currentItem the previous callout fields stay as they are, but the list is still
     * rebuilt.
     */
    private fun applyCallouts(callouts: Callouts?) {
        currentItem?.let { item ->
            val result = PromotionHelper.collectCallouts(callouts, item, tariffCondition, null)
            primaryCallout = result.badgeCallout
            labelCallout = result.labelCallout
            secondaryCallout = result.contentCallout
            calloutMap = result.stickerCallouts
        }

        rebuildItems()
    }

    /**
     * Allowed by the contractManagement permission or by PermissionChecker.isAllowed. Unlike the
     * summary, tariffs and promotions loaders, it does not call incrementPending. requestUrl is
     * stored before the call, so a later cancellation deletes the cache entry of this request.
     */
    private fun loadTariffDetail(showErrorDialog: Boolean, withCache: Boolean, id: String?) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val hasAccess = PermissionChecker.hasAccess(activity, R.id.contractManagement, "TariffDetailFragment")

        if (SessionHelper.isLoggedIn(context) && (hasAccess || PermissionChecker.isAllowed(activity))) {
            val callback = createTariffDetailSubscriber(manager.buildKey(this, "SUB_TARIFF_DETAIL_GET"))
            val service = ElraliaApiService.getInstance()
            this.requestUrl = service.buildTariffKey(msisdn, id)
            service.getTariffDetail(
                msisdn,
                id,
                if (withCache) callback else null
            ).let {
                manager.enqueue(it, callback, showErrorDialog)
            }
        }
    }

    /**
     * Needs only a login, with no permission check. It stores the option cache key in requestUrl,
     * the key that CancelOptionSubscriber clears.
     */
    private fun loadTariffOptionDetail(showErrorDialog: Boolean, withCache: Boolean, id: String?) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context)) {
            val callback = createOptionDetailSubscriber(manager.buildKey(this, "SUB_TARIFF_OPTION_DETAIL_GET"))
            val service = ElraliaApiService.getInstance()
            this.requestUrl = service.buildTariffOptionKey(msisdn, id)
            service.getTariffOption(
                msisdn,
                id,
                if (withCache) callback else null
            ).let {
                manager.enqueue(it, callback, showErrorDialog)
            }
        }
    }

    /**
     * The response is kept in tariffsList and applied through processTariffs. PromotionsSubscriber
     * calls decrementPending only for a response that is not cached.
     */
    private fun loadPromotions(showErrorDialog: Boolean) {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        if (SessionHelper.isLoggedIn(context) && activity != null) {
            incrementPending()
            val callback = createPromotionsSubscriber(manager.buildKey(this, "SUB_PROMOTIONS_GET"))
            ElraliaApiService.getInstance().getPromotions(msisdn, callback)
                .apply { manager.enqueue(this, callback, showErrorDialog) }
        }
    }

    /**
     * Promotions and any unknown contentType use the tariff option endpoint, so only "tariff" goes
     * to the tariff detail endpoint. Both paths read from the cache.
     */
    private fun selectTariff(selected: String?) {
        when (contentType) {
            "tariff" -> loadTariffDetail(false, true, selected)
            "tariff_option" -> loadTariffOptionDetail(false, true, selected)
            else -> loadTariffOptionDetail(false, true, selected)
        }
    }

    /**
     * applies the promotion targets to the credit and the item style
     */
    private fun processTariffs(targetTariffList: TariffsListData, withHardware: Boolean = false) {
        // Credit starts from 0 on each call, so running this again after a filter change or a new
        // detail does not add the same promotions twice.
        credit = 0
        // Entries without a productTarget add nothing but still lead to a rebuild. A target counts
        // for the tariff only when whether it has hardware classes matches the filter's hardware
        // flag.
        targetTariffList.tariffItemList.forEach { entry ->
            entry.productTarget?.let { target ->
                val tariffs = target.tariffList
                val tariffOptions = target.tariffOptionList

                selectedTariff?.let { selectedTariff ->
                    if (target.hardwareClasses.isEmpty().not() == tariffFilter.isHardwareIncluded()) {
                        // Only the first tariff in a target that matches the selected id counts,
                        // because the labeled break leaves the loop after it.
                        loop@ for (tariff in tariffs) {
                            if (selectedTariff.id != null &&
                                selectedTariff.id == tariff.id
                            ) {
                                // The running credit is passed in, and the result's position holds
                                // the new total, so each matching entry adds to what earlier
                                // entries gave.
                                val result = PromotionHelper.buildItemResult(
                                    entry, TargetEntity.TARIFFS.value, credit,
                                    currentItem, tariffCondition
                                )
                                credit = result.position // result of aggregated credits

                                if (result.style != TariffItemStyle.NONE) {
                                    itemStyle = result.style
                                }
                                break@loop
                            }
                        }
                    }
                }

                // For the loaded option, a matching entry goes through onPromoSelected, which adds
                // its incentive to credit and rebuilds the list.
                selectedTariffOption?.let { selectedTariffOption ->
                    tariffOptions?.let { optionList ->
                        loop@ for (option in optionList) {
                            if (selectedTariffOption.id != null &&
                                selectedTariffOption.id == option.id
                            ) {
                                onPromoSelected(entry, TargetEntity.TARIFF_OPTIONS.value)
                                break@loop
                            }
                        }
                    }
                }
            }
            // Runs once per promotion entry, so the list is redrawn with the credit summed up to
            // that entry; with an empty list of entries no rebuild happens here.
            this.rebuildItems()
        }
    }

    /**
     * rebuilds the list items for the current tariff or tariff option
     */
    private fun rebuildItems() {
        // The list is emptied first. With no currentItem it stays empty, and the adapter is still
        // notified below.
        this.items?.clear()

        currentItem?.let { item ->
            if (labelCallout != null) {
                // The label callout is used only when sticker callouts exist as well; otherwise a
                // callout row with null is added.
                var calloutModel = CalloutViewModel(null)
                val map = calloutMap
                if (map != null && map.isNotEmpty()) {
                    map.entries.iterator().next().value
                    calloutModel = CalloutViewModel(labelCallout)
                }
                this.items?.add(calloutModel)
            }

            // Refreshes defaultTariff from the summary on every rebuild, so currentTariff follows
            // a summary that arrives later.
            findDefaultTariff()
            // A non-empty subline chooses the tariff card with both callouts, the selected flag
            // and the sticker slider. An empty subline chooses a callout group titled with the
            // headline, or with "" when the headline is null.
            if (!TextUtils.isEmpty(item.subline)) {
                val tariffItemViewModel = TariffItemViewModel(item)
                primaryCallout?.let { tariffItemViewModel.primaryCallout = it }
                secondaryCallout?.let { tariffItemViewModel.secondaryCallout = it }
                tariffItemViewModel.selected = isOwnTariff

                val map = calloutMap
                if (map != null && map.isNotEmpty()) {
                    // slider stickers
                    tariffItemViewModel.items = ArrayList(map.values)
                }

                this.items?.add(tariffItemViewModel)
            } else {
                val callout = CalloutGroupViewModel(item.headline ?: "")
                primaryCallout?.let { callout.firstCallout = it }

                /**
                 * optional info callout for the title
                 */
                secondaryCallout?.let { callout.secondCallout = it }

                // just get the first
                val map = calloutMap
                if (map != null && map.isNotEmpty()) {
                    // The first entry in the map's iteration order becomes the third callout; the
                    // other stickers are not shown in this layout.
                    callout.thirdCallout = map.entries.iterator().next().value
                }
                this.items?.add(callout)
            }

            contentType?.let {
                // Tariffs list each feature as a headline and subline pair between two blank rows.
                // Options and promotions show their shortCopy, or "", between blank rows instead.
                if (it == "tariff" && item.features != null) {
                    this.items?.add(BlankModel())

                    for (i in 0 until item.features!!.size) {
                        val feature = item.features!![i]
                        val textItem = TextPair(feature.headline, feature.subline)
                        this.items?.add(textItem)
                    }

                    this.items?.add(BlankModel())
                } else if (contentType == "tariff_option" || contentType == "promotion") {
                    this.items?.add(BlankModel())

                    val model = StringValueViewModel(item.shortCopy ?: "")
                    this.items?.add(model)

                    this.items?.add(BlankModel())
                }
            }

            // A condition is looked up only for a tariff outside own-tariff mode, and it stays
            // null in every other case.
            var condition: TariffConditionData? = null
            if (!showOwnTariff && contentType == "tariff") {
                // The selection is created once and first filled from this item, then reused on
                // later rebuilds.
                if (tariffCondition == null) {
                    tariffCondition = TariffSelection(4, TariffSelection.OptionType.noOptionsType())
                    tariffCondition?.applyTariffItem(item)
                }
                val cr = tariffCondition
                if (cr != null) {
                    // The flags are set from the filter only while both are still null, so user
                    // changes to the selection survive later rebuilds. For example,
                    // IS_RENEWABLE_WITHOUT_HARDWARE sets primaryFlag true and secondaryFlag false,
                    // while IS_CHANGEABLE sets only primaryFlag to false.
                    if (tariffFilter != TarifFilterEnum.UNDEFINED &&
                        cr.secondaryFlag == null && cr.primaryFlag == null
                    ) {
                        when (tariffFilter) {
                            TarifFilterEnum.IS_CHANGEABLE -> {
                                cr.primaryFlag = false
                            }
                            TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE -> {
                                cr.primaryFlag = true
                                cr.secondaryFlag = true
                            }
                            TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE -> {
                                cr.primaryFlag = true
                                cr.secondaryFlag = false
                            }
                            else -> {
                            }
                        }
                        // The screen is tracked only in the rebuild that first sets the flags, not
                        // on every redraw.
                        context?.let {
                            TrackingManager.getInstance(it).trackScreen("tariff:change details: ${item.headline} ${item.subline}", "content")
                        }
                    }

                    // Here the selection already exists and, for the three handled filters, is
                    // already flagged, so initConditionFilter then changes nothing.
                    initConditionFilter(item)
                    condition = item.getAvailableConditionForFilter(cr)
                    // The selection row itself is shown only when the selection is renewable.
                    if (cr.renewable) {
                        this.items?.add(cr)
                    }
                }
            }
            val availableCondition = condition

            // tariff price, data size, download and upload speed
            if (item.basicFee != null) {
                val price = TariffPriceViewModel()
                price.bind(context, item, contentType, renewable, credit, itemStyle)
                this.items?.add(price)
            }

            // transfer fee
            if (!showOwnTariff) {
                // The fee label needs a tariff, a fee above 0 and a condition whose filter is not
                // IS_CHANGEABLE. The fee is also stored as the selection's selectedPosition. The
                // {PRICE} placeholder in the looked-up wording is replaced with the fee formatted
                // with currency, and the label stays "" without a context.
                if (contentType == "tariff" && availableCondition != null &&
                    availableCondition.transferFee > 0 &&
                    availableCondition.tarifFilterEnum != TarifFilterEnum.IS_CHANGEABLE
                ) {
                    tariffCondition?.selectedPosition = availableCondition.transferFee
                    val label = LabelModel("")
                    val placeholder = WordingManager.getInstance().lookup(getString(R.string.transferFeeLabel2))
                    context?.let { ctx ->
                        label.label = placeholder.replace(
                            "{PRICE}",
                            UiHelpers.formatPriceWithCurrency(availableCondition.transferFee, true, true, ctx)
                        )
                    }
                    this.items?.add(label)
                }
                // tariff transfer rules
                availableCondition?.let {
                    // The transfer rules row needs a context to bind, so without one it is left
                    // out while the other rows are still added.
                    context?.let { ctx ->
                        val tariffCond = TariffConditionViewModel()
                        tariffCond.bind(ctx, it)
                        this.items?.add(tariffCond)
                    }
                }
            }

            // Options and promotions get a promo button only when they can be booked or cancelled.
            if ((contentType == "tariff_option" || contentType == "promotion") &&
                (item.isBookable || item.isCancelable)
            ) {
                promoButton = TariffItemStatus().also { status ->
                    val bookable = if (item.isBookable) 1 else 0
                    // For example, a cancelable item with state "in_process" gets 3, and any other
                    // non-null state gets 2. A null state, or an item that is not cancelable,
                    // falls back to 1 when bookable and 0 otherwise.
                    val statusCode = if (item.state != null && item.isCancelable) {
                        if (item.state == "in_process") 3 else 2
                    } else {
                        bookable
                    }
                    status.configure(context, statusCode, contentType, item, credit)
                    status.active = promoActive
                    this.items?.add(status)
                }
            }

            if (contentType == "tariff") {

                // Own-tariff buttons are built only for user type "PUC". Canceled (6) overrides
                // cancelable (2). With neither, no button is added, and promoButton keeps its old
                // reference, which indexOf no longer finds.
                if (showOwnTariff && "PUC" == UserDataManager.getInstance().getUserType(context)) {
                    var ownStatus = 0

                    if (item.isCancelable) {
                        ownStatus = 2
                    }

                    if (item.isCanceled) {
                        ownStatus = 6
                    }

                    if (ownStatus != 0) {
                        promoButton = TariffItemStatus().also { status ->
                            status.configure(context, ownStatus, contentType, null, credit)
                            status.active = promoActive
                            this.items?.add(status)
                        }
                    }

                    // The withdraw button becomes optionButton and takes the optionActive state
                    // that onResume and the tariffs response control.
                    if (showWithdrawButton) {
                        optionButton = TariffItemStatus().also { status ->
                            status.configure(
                                context,
                                9,
                                contentType,
                                item,
                                credit
                            )
                            status.active = optionActive
                            this.items?.add(status)
                        }
                    }
                } else if (availableCondition != null) {
                    if (availableCondition.tarifFilterEnum == TarifFilterEnum.IS_CHANGEABLE) {
                        TariffItemStatus().also { status ->
                            status.configure(
                                context,
                                1,
                                contentType,
                                item,
                                credit
                            )
                            this.items?.add(status)
                        }
                    } else if (availableCondition.tarifFilterEnum == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE) {
                        TariffItemStatus().also { status ->
                            status.configure(
                                context,
                                5,
                                contentType,
                                item,
                                credit
                            )
                            this.items?.add(status)
                        }
                    } else if (availableCondition.tarifFilterEnum == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE) {
                        TariffItemStatus().also { status ->
                            status.configure(
                                context,
                                4,
                                contentType,
                                item,
                                credit
                            )
                            this.items?.add(status)
                        }
                    }
                }
            }

            if (contentType == "tariff") {
                // tariff pdf´s
                for (i in 0 until item.tariffDocumentDataList.size) {
                    // Outside own-tariff mode every document is listed. In own-tariff mode only
                    // those whose showAts contains "subscription" are listed.
                    val document = item.tariffDocumentDataList[i]
                    val entities = document.showAts

                    // "own tariff mode": pdf shown for the own tariff only
                    if (!showOwnTariff || (entities != null && entities.contains("subscription"))) {
                        val label = LabeledLinkModel()
                        selectedTariff?.let { target ->
                            label.tariffName = target.headline + " " + target.subline
                        }

                        // Links are enabled only in own-tariff mode.
                        label.enabled = showOwnTariff

                        document.name?.let {
                            label.label = it
                        }
                        label.url = document.url

                        // highlighted vs placeholder
                        this.items?.let { items ->
                            if (items.size > 0 && items[items.size - 1] is LabeledLinkModel) {
                                // A link that follows another link is highlighted, while the first
                                // link of a run gets a placeholder row above it. For example,
                                // three documents give placeholder, link, highlighted link,
                                // highlighted link, and then the closing placeholder below.
                                label.highlighted = true
                            } else {
                                items.add(PlaceholderModel())
                            }
                            items.add(label)
                        }
                    }
                }
                this.items?.add(PlaceholderModel())
            }

            // The longCopy row and a zero-value spacer always close the list of a loaded item.
            val message = ValueModel(item.longCopy)
            this.items?.add(message)
            // spacer view
            val spacer = IntValueThirdViewModel(0)
            this.items?.add(spacer)
        }
        // Notification is skipped while the RecyclerView is computing a layout or scrolling; the
        // items list has been changed either way.
        val adapter = this@TariffDetailFragment.recyclerView?.adapter
        if (adapter != null &&
            recyclerView?.isComputingLayout == false &&
            recyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE
        ) {
            recyclerView?.adapter?.notifyDataSetChanged()
        }

        // The flag is cleared before the dialog opens, so the next rebuild does not open it again.
        if (showWithdrawDialog) {
            showWithdrawDialog = false
            showTerminationDialog()
        }
    }

    /**
     * initializes the flags of the tariff selection from the tariff filter
     */
    private fun initConditionFilter(item: TariffItemData) {
        // Does the same creation and flag setting as the block in rebuildItems, without the screen
        // tracking. Both use the same rule that the flags are set only while they are both null.
        if (tariffCondition == null) {
            tariffCondition = TariffSelection(4, TariffSelection.OptionType.noOptionsType())
            tariffCondition?.applyTariffItem(item)
        }

        if (tariffFilter != TarifFilterEnum.UNDEFINED) {
            if (tariffCondition?.secondaryFlag == null && tariffCondition?.primaryFlag == null) {
                when (tariffFilter) {
                    TarifFilterEnum.IS_CHANGEABLE ->
                        tariffCondition?.primaryFlag = false

                    TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE -> {
                        tariffCondition?.primaryFlag = true
                        tariffCondition?.secondaryFlag = true
                    }

                    TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE -> {
                        tariffCondition?.primaryFlag = true
                        tariffCondition?.secondaryFlag = false
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * updates toolbar title
     */
    private fun updateTitle(item: TariffItemData?) {
        // The title is the headline, or "" for a null headline, followed by a space and the
        // subline when the subline is not empty; for example "A" and "B" give "A B". A null item
        // leaves the toolbar unchanged.
        var title: String? = null
        item?.let {
            title = it.headline ?: ""
            if (!TextUtils.isEmpty(it.subline)) {
                title = title + " " + it.subline
            }
            title?.let {
                setupToolbar(1, it)
            }
        }
    }

    /**
     * The title is cleared here until updateTitle sets it from a loaded item.
     */
    override fun onShown() {
        super.onShown()
        setupToolbar(1, "")
    }

    /**
     * Does nothing until recyclerView exists. The listener turns the adapter's (type, action)
     * pairs into dialogs and navigation.
     */
    private fun setupRecyclerView() {
        recyclerView?.let { view ->
            val onSelectedListener = TariffAdapter.Companion.OptionSelectListener { type, action ->

                if (type == "tariff") {
                    // Tariff actions: 1 opens the switch dialog with the promo ids collected for
                    // "changeTariff", 2 starts pre-cancellation, 4 and 5 open terms and info for
                    // tariffId, 6 opens the termination dialog and 9 redirects to the contract
                    // switch. Any other action is ignored silently.
                    when (action) {
                        1 -> {
                            selectedTariff?.let {
                                showSwitchTariffDialog(
                                    tariffId ?: "",
                                    it.headline + " " + it.subline,
                                    credit,
                                    it.id?.let { id ->
                                        TariffFragment.getPromoIds(callouts, id, "changeTariff")
                                    }
                                )
                            }
                        }

                        2 -> {
                            onPreCancellation()
                        }

                        4 -> {
                            openTariffTerms(tariffId)
                        }

                        5 -> {
                            openTariffInfo(tariffId)
                        }

                        6 -> {
                            showTerminationDialog()
                        }

                        9 -> {
                            this@TariffDetailFragment.onSwitchContract()
                        }
                    }
                } else if (type == "tariff_option") {
                    // Option action 2 opens the booking dialog and 1 opens the
                    // booking-with-promotions dialog and tracks the overlay; other actions are
                    // only logged.
                    when (action) {
                        2 -> {
                            showBookingDialog()
                        }

                        1 -> {

                            selectedTariffOption?.let {
                                showBookTariffOptionDialog(it.id ?: "", credit, promotionIds)
                            }

                            context?.let {
                                TrackingManager.getInstance(it)
                                    .trackScreen("tariff:book option", "overlay")
                            }
                        }
                        else -> Timber.d("unknown tariff option action: %s", action)
                    }
                } else {
                    // Promotions and any other type are handled exactly like tariff options.
                    when (action) {
                        2 -> {
                            showBookingDialog()
                        }

                        1 -> {

                            selectedTariffOption?.let { it ->
                                showBookTariffOptionDialog(
                                    it.id ?: "",
                                    credit,
                                    promotionIds
                                )
                            }
                            context?.let {
                                TrackingManager.getInstance(it)
                                    .trackScreen("tariff:book option", "overlay")
                            }
                        }

                        else -> Timber.d("unknown tariff option action: %s", action)
                    }
                }
            }

            // The list is created before the adapter so that both point to the same instance.
            this.items = arrayListOf()
            attachScrollListener(view)
            recyclerView?.layoutManager = NPALinearLayoutManager(requireContext())
            // With no item animator, the frequent full notifies redraw the list without change
            // animations.
            recyclerView?.itemAnimator = null
            recyclerView?.adapter = TariffAdapter(context, items, onSelectedListener, this)
            recyclerView?.let { attachScrollListener(it) }
        }
    }

    /**
     * Tracks the click and returns to the root with the "scrollTariff" anchor; nothing happens
     * without a context.
     */
    private fun onSwitchContract() {
        context?.let {
            TrackingManager.getInstance(it).trackButtonClick("tariff:switch contract:redirect")
            NavigationManager.popToRootWithAnchor(context, 1, "scrollTariff")
        }
    }

    /**
     * For a promotion that targets tariffs and whose hardware requirement is absent or matches the
     * item's, the kind is "renewContract" for a renewal condition or "changeTariff" for a
     * changeable one. Every other promotion counts as "booktariffoption". Without a selection or
     * an available condition, the kind stays null.
     */
    private fun onPromoSelected(promo: TariffItemData, targetEntity: String) {

        currentItem?.let { item ->
            var ced: String? = null

            tariffCondition?.let { condition ->
                val hardwareRequirement = PromotionHelper.getHardwareRequirement(item, condition)

                val transfer = item.getAvailableConditionForFilter(condition)
                transfer?.let {

                    if (targetEntity == TargetEntity.TARIFFS.value &&
                        (promo.hardwareRequirement == null || promo.hardwareRequirement == hardwareRequirement)
                    ) {
                        if (transfer.tarifFilterEnum == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE ||
                            transfer.tarifFilterEnum == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE
                        ) {
                            ced = "renewContract"
                        } else if (transfer.tarifFilterEnum == TarifFilterEnum.IS_CHANGEABLE) {
                            ced = "changeTariff"
                        }
                    } else {
                        ced = "booktariffoption"
                    }
                }
            }

            if (promo.style != TariffItemStyle.NONE) {
                itemStyle = promo.style
            }
            // The incentive is added to the credit built up so far, and isAutomaticExtension must
            // not be null at this point. For example, a credit of 500 and an incentive of 200 give
            // 700.
            credit += UiHelpers.sumIncentiveDiscount(
                item.isAutomaticExtension!!, promo, targetEntity, ced
            )
        }
        // The list is rebuilt even when no item is loaded.
        this.rebuildItems()
    }

    /**
     * Removing a row shifts the positions after it, so the whole adapter is notified rather than a
     * single item.
     */
    private fun removeOptionButton() {
        optionActive = false
        optionButton?.let {
            items?.remove(it)
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only the button's own row is redrawn, and only while it is still in items.
     */
    private fun deactivatePromo() {
        promoActive = false
        promoButton?.let {
            it.active = false
            if (recyclerView?.adapter != null) {
                val position = items?.indexOf(it)
                if (position != null && position > -1) {
                    recyclerView?.adapter?.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * The row is redrawn only if the button was active before, which avoids needless redraws.
     */
    private fun deactivateOption() {
        optionActive = false
        optionButton?.let {
            if (it.active) {
                it.active = false
                if (recyclerView?.adapter != null) {
                    val position = items?.indexOf(it)
                    if (position != null && position > -1) {
                        recyclerView?.adapter?.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * update state of booking button
     */
    private fun activatePromo() {
        // The flag is set even without a button, so a button built later by rebuildItems starts
        // active.
        promoActive = true
        promoButton?.active = true
        if (recyclerView?.adapter != null) {
            promoButton?.let {
                val position = items?.indexOf(it)
                if (position != null && position > -1) {
                    recyclerView?.adapter?.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Also called when a 401 retry repeats SUB_TARIFFS_GET, so the withdraw button shows as active
     * again while the request is running.
     */
    private fun activateOption() {
        optionActive = true
        optionButton?.let {
            it.active = true
            if (recyclerView?.adapter != null) {
                val position = items?.indexOf(it)
                if (position != null && position > -1) {
                    recyclerView?.adapter?.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Returns before tracking when no tariff is loaded. The tariff id, full name and renewal flag
     * are passed to PreCancellationFragment, with BACK_TARGET naming this fragment.
     */
    private fun onPreCancellation() {
        selectedTariff ?: return

        val bundle = hashMapOf<String, String>(Pair("o.FormStatus", "start"))
        context?.let { TrackingManager.getInstance(it).trackFormStep("tariff:contract cancellation:hold on", "form", "contract cancellation", "1", "hold on", bundle) }

        val data = Bundle()
        data.putBoolean("withVVL", hasRenewableTariffs)
        selectedTariff?.let {
            data.putString("tariffId", it.id)
        }
        data.putString("tariffName", TariffHelper.getFullHeadline(selectedTariff))
        data.putInt("SUB_CONTENT", 74)
        data.putString("BACK_TARGET", "TariffDetailFragment")
        NavigationManager.openFragment(context, PreCancellationFragment::class.java, data, -1)
    }

    override fun onTariffFilterChanged(withVVL: Boolean, withHardware: Boolean) {
        // Callouts are applied again, which rebuilds the list at once. The filter changes and
        // promotions are recomputed only once tariffsList has arrived; otherwise the old filter
        // stays.
        applyCallouts(callouts)
        tariffsList?.let {
            tariffFilter = if (withHardware) {
                TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE
            } else {
                TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE
            }
            processTariffs(it)
        }
    }

    /**
     * Tracks the overlay even when no tariff is loaded, but opens the dialog only with a tariff
     * and a context.
     */
    private fun showTerminationDialog() {
        val listener = WithdrawDialogCallback(this@TariffDetailFragment)
        context?.let {
            TrackingManager.getInstance(it).trackScreen("tariff:cancel contract termination", "overlay")
        }

        selectedTariff?.let {
            context?.let { ctx ->
                TariffCancellation(
                    ctx,
                    TariffHelper.getFullHeadline(selectedTariff),
                    it.id ?: "",
                    listener
                ).showDialog()
            }
        }
    }

    /**
     * The favorite button sends the cancel request for the product when an option is loaded. Any
     * other button only deactivates the promo button.
     */
    private fun showBookingDialog() {
        val listener = object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            }

            override fun onButtonClick(activity: Activity, productId: String?, button: View) {
                if (button.id == R.id.imageButtonFavoriteOn) {
                    if (selectedTariffOption != null) {
                        this@TariffDetailFragment.context?.let {
                            TariffHelper.executeRequest(it, productId, createCancelSubscriber())
                        }
                    }
                } else {
                    deactivatePromo()
                }
            }
        }

        context?.let {
            TariffOptionDialog(it, listener, selectedTariffOption, false).show()
        }
    }

    /**
     * finds the tariff entry of the tariff summary
     */
    private fun findDefaultTariff() {
        // Picks the first summary entry of type "tariff". Every entry before it must be a
        // TariffItemData or the cast fails. With no summary or no match, the previous
        // defaultTariff stays.
        UserDataManager.getInstance().items?.let { it ->
            for (i in it.indices) {
                val entry = it[i] as TariffItemData
                if (entry.type != null && entry.type == "tariff") {
                    defaultTariff = entry
                    return
                }
            }
        }
    }

    /**
     * Each factory calls requireContext, so creating a subscriber while the fragment is detached
     * throws.
     */
    private fun createCalloutsSubscriber(id: String): CalloutsSubscriber = CalloutsSubscriber(id, this, requireContext())

    private fun createTariffsSubscriber(id: String): TariffsSubscriber = TariffsSubscriber(id, this, requireContext())

    private fun createPromotionsSubscriber(id: String) = PromotionsSubscriber(id, this, requireContext())

    private fun createTariffDetailSubscriber(id: String): TariffDetailSubscriber = TariffDetailSubscriber(id, this, requireContext())

    private fun createOptionDetailSubscriber(id: String) = TariffOptionDetailSubscriber(id, this, requireContext())

    private fun createSummarySubscriber(id: String) = TariffSummarySubscriber(id, this, requireContext())

    /**
     * The tag uses SUB_TARIFF_OPTION_DETAIL_CANCEL, the same name that onHttpError and
     * retryRequest use for this request.
     */
    private fun createCancelSubscriber(): CancelOptionSubscriber {
        val tag = manager.buildKey(this, "SUB_TARIFF_OPTION_DETAIL_CANCEL")
        return CancelOptionSubscriber(tag, this, requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeOnSuccess = true
    }

    /**
     * No menu items are added; the provider exists only for onMenuItemSelected.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    /**
     * Home becomes a back press only while the fragment is added. It counts as handled even
     * without an activity, and other items are left to other providers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = if (menuItem.itemId == android.R.id.home) {
        val activity = activity
        if (activity != null && this.isAdded) {
            activity.onBackPressedDispatcher.onBackPressed()
        }

        true
    } else {
        false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // All settings are read from the arguments before the view is built. Without arguments,
        // contentType stays null and tariffFilter stays IS_CHANGEABLE.
        arguments?.apply {
            this.getInt("TYPE").let {
                contentType = when (it) {
                    63 -> "tariff_option"
                    68 -> "promotion"
                    else -> "tariff"
                }

                val ctx = requireContext()
                val activityName = requireActivity()::class.java.simpleName
                ScreenTracking.trackScreenView(ctx, activityName, "${TariffDetailFragment::class.java.simpleName}_$contentType")
            }
            // A missing FILTER_SETTING is read as -1 before being turned into an enum value.
            tariffFilter = TarifFilterEnum.findByValue(this.getInt("FILTER_SETTING", -1))
            isOwnTariff = this.getBoolean("IS_OWN_TARIFF", false)
            showOwnTariff = this.getBoolean("ARGS_SHOW_OWN_TARIF", false)
            // In own-tariff mode the withdraw button starts visible and active; TariffsSubscriber
            // later removes or deactivates it.
            showWithdrawButton = showOwnTariff
            optionActive = showOwnTariff
            hasRenewableTariffs = this.getBoolean("ARGS_HAS_RENEWABLE_TARIFFS", false)
            // A missing value reads as false.
            showWithdrawDialog = this.getBoolean("ARGS_SHOW_WITHDRAW_CANCELATION_DIALOG")
        }

        val view = inflater.inflate(R.layout.fragment_panel_tariff_detail, container, false)
        recyclerView = view.findViewById(R.id.list)
        progressView = view.findViewById(R.id.progress)
        UiHelpers.setProgressBarColor(progressView?.findViewById<ProgressBar>(R.id.progressViewBar))
        // Called after the views are found, since it needs recyclerView and creates the shared
        // items list.
        setupRecyclerView()
        return view
    }

    /**
     * Listeners are removed before the base class tears down the view.
     */
    override fun onDestroyView() {
        recyclerView?.clearOnScrollListeners()
        super.onDestroyView()
    }

    /**
     * ApiSubscriber errors are passed on to the response cache helper with the given mode.
     */
    override fun handleError(context: Context?, code: Int?, response: RequestData?, id: String?, mode: Boolean) {
        ResponseCacheHelper.handleError(context, response, mode)
    }

    /**
     * The progress view is hidden first for every failure. A 401 refreshes the session and then
     * repeats the named request through retryRequest. Other codes are handled per request name.
     */
    override fun onHttpError(context: Context, code: Int, response: RequestData?, request: String?, mode: Boolean) {
        progressView?.visibility = View.GONE
        if (code == 401) {
            AccountManager.getInstance().refreshSession(this.context, Runnable {
                retryRequest(request, this@TariffDetailFragment, context)
            })
        } else {
            when (request) {
                "SUB_TARIFF_DETAIL_GET",
                "SUB_TARIFF_OPTION_DETAIL_GET",
                "SUB_TARIFF_SUMMARY_GET" -> {
                    // A detail failure while a tariff is already loaded only shows the error, and
                    // the page stays. A summary failure, or a failure with nothing loaded, leaves
                    // the page and shows the error dialog 300 ms later on the activity captured
                    // beforehand. The fragment may be gone by then.
                    if (selectedTariff != null && request != "SUB_TARIFF_SUMMARY_GET") {
                        ResponseCacheHelper.handleError(this.context, response, true)
                    } else {

                        // requireActivity throws if the fragment is already detached when this
                        // branch runs.
                        val a = requireActivity()

                        Handler(Looper.getMainLooper()).postDelayed({
                            showErrorDialog(a, response)
                        }, 300L)

                        if (isAdded) {
                            a.onBackPressedDispatcher.onBackPressed()
                        }
                    }
                }

                "SUB_TARIFFS_GET" -> {
                    // Without the tariffs data, the withdraw button is hidden and removed from the
                    // list.
                    showWithdrawButton = false
                    removeOptionButton()
                }

                "SUB_CALLOUTS_GET" -> {
                    // callout errors are ignored
                }

                else -> {
                    // Promotions, cancellation and unknown requests reset both buttons to inactive
                    // before the error is shown.
                    deactivatePromo()
                    deactivateOption()
                    ResponseCacheHelper.handleError(this.context, response, true)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        onResumeHook()
        setupToolbar(1, "")

        // The previous tariff and id are cleared so that a summary arriving now selects again
        // instead of only redrawing.
        selectedTariff = null
        tariffId = ""

        arguments?.let {
            tariffId = it.getString("TARIFF_ID")
        }

        if (TextUtils.isEmpty(tariffId)) {
            findDefaultTariff()
            defaultTariff?.let {
                tariffId = it.id
            }
        }

        // Starts the detail load, or the summary load when no id was found.
        onActionCompleted()

        // Own-tariff mode also needs the target tariffs to decide whether the withdraw button
        // stays.
        if (showOwnTariff) {
            activateOption()
            loadTariffs(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Only the detail, option detail and callout requests are cancelled; summary, tariffs,
        // promotions and cancel requests keep running after onStop.
        manager.cancelForObject(
            this,
            "SUB_TARIFF_DETAIL_GET",
            "SUB_TARIFF_OPTION_DETAIL_GET",
            "SUB_CALLOUTS_GET"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val menuHost: MenuHost = requireActivity()
        // Tied to the view lifecycle and active only while RESUMED, so the home handling ends with
        // the view.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * response handling for asynchronous request
     */
    class TariffDetailSubscriber(
        tag: String,
        private val fragment: TariffDetailFragment,
        ctx: Context
    ) : ApiSubscriber(ctx, tag, fragment) {

        /**
         * In own-tariff mode, the item's original replaces the received item when one is present.
         * The loaded tariff is marked "tariff" and becomes currentItem before the list and title
         * are built.
         */
        override fun onNext(result: Any?) {
            val context = fragment
            super.onNext(result)

            val retrofitResult = result as Result<*>?
            retrofitResult?.response()?.let {
                if (ResponseCacheHelper.isSuccessCode(it.code())) {
                    val item = it.body() as TariffItemData?
                    context.selectedTariff =
                        if (context.showOwnTariff && item != null && item.original != null) item.original else item
                    // renewable is only set to true here, never back to false.
                    if (!context.showOwnTariff) {
                        context.renewable = true
                    }

                    context.selectedTariff?.let { tariff ->
                        tariff.type = "tariff"
                        context.currentItem = context.selectedTariff
                        context.rebuildItems()
                        context.updateTitle(tariff)

                        // Summary and callouts are fetched only for a non-cached response. The
                        // summary is fetched only when UserDataManager holds none yet.
                        if (item != null && !item.isCached) {
                            // The summary is fetched with cache only when UserDataManager has none
                            // yet.
                            val summery = UserDataManager.getInstance().items
                            if (summery == null) {
                                context.loadTariffSummary(false, true)
                            }

                            context.loadCallouts(false)
                        }

                        // load promotions if the current tariff is selected
                        if (!context.showOwnTariff) {
                            // With promotions already loaded they are applied again; otherwise
                            // they are requested. Own-tariff mode skips both.
                            context.tariffsList?.let { list -> context.processTariffs(list) }
                                ?: context.loadPromotions(false)
                        }
                    }
                } else {
                    // Failures are reported under SUB_TARIFF_DETAIL_GET, so a loaded tariff keeps
                    // the page and an empty one leaves it.
                    context.onHttpError(
                        this.context,
                        it.code(),
                        JsonHelper.parseRequestData(retrofitResult),
                        "SUB_TARIFF_DETAIL_GET",
                        true
                    )
                }
            }

            // Hidden even when the response is null, since this runs outside the response block.
            context.progressView?.visibility = View.GONE
        }
    }

    class TariffSummarySubscriber(
        tag: String,
        private val fragment: TariffDetailFragment,
        ctx: Context
    ) : ApiSubscriber(ctx, tag, fragment) {

        override fun onNext(result: Any?) {
            val context = fragment
            super.onNext(result)
            // Stores the summary list globally. With a tariff and id already set it only redraws;
            // otherwise it selects the default tariff, and a summary without one is reported as
            // error -1.
            Timber.d("getTariffSubscriptionSubscriber result: %s", result)
            val retrofitResult = result as Result<*>?
            var processed = false

            retrofitResult?.response()?.let {
                if (ResponseCacheHelper.isSuccessCode(it.code())) {
                    val items = it.body() as TariffsSummeryListData?
                    items?.let {
                        UserDataManager.getInstance().items = items.tariffList

                        if (context.selectedTariff != null && context.tariffId != null) {
                            context.rebuildItems()
                        } else {
                            context.findDefaultTariff()
                            val defaultTariff = context.defaultTariff
                            if (defaultTariff != null) {
                                context.tariffId = defaultTariff.id
                                context.selectTariff(context.tariffId)
                            } else {
                                context.onHttpError(
                                    this.context,
                                    -1,
                                    JsonHelper.parseRequestData(retrofitResult),
                                    "SUB_TARIFF_SUMMARY_GET",
                                    true
                                )
                            }
                        }
                        processed = true
                    }
                } else {
                    context.onHttpError(
                        this.context,
                        it.code(),
                        JsonHelper.parseRequestData(retrofitResult),
                        "SUB_TARIFF_SUMMARY_GET",
                        true
                    )
                    processed = true
                }
            }

            // processed stays false when there is no response or the body is null. Both are
            // reported as SUB_TARIFF_SUMMARY_GET with code -1, which leaves the page.
            if (!processed) {
                context.onHttpError(
                    this.context,
                    -1,
                    JsonHelper.parseRequestData(retrofitResult),
                    "SUB_TARIFF_SUMMARY_GET",
                    true
                )
            }
        }
    }

    class TariffOptionDetailSubscriber(
        tag: String,
        private val fragment: TariffDetailFragment,
        ctx: Context
    ) : ApiSubscriber(ctx, tag, fragment) {

        /**
         * The progress view is hidden before parsing. The option is marked "tariff_option" and
         * becomes currentItem. Promotions are applied or requested only for a bookable option.
         */
        override fun onNext(result: Any?) {
            val context = fragment
            super.onNext(result)
            context.progressView?.visibility = View.GONE

            val retrofitResult = result as Result<*>?
            retrofitResult?.response()?.let {
                if (ResponseCacheHelper.isSuccessCode(it.code())) {
                    context.selectedTariffOption = it.body() as TariffItemData?
                    context.selectedTariffOption?.type = "tariff_option"
                    context.currentItem = context.selectedTariffOption
                    context.rebuildItems()
                    context.updateTitle(context.selectedTariffOption)

                    val option = context.selectedTariffOption
                    if (option != null && !option.isCached) {
                        val summery = UserDataManager.getInstance().items
                        if (summery == null) {
                            // As in TariffDetailSubscriber, the summary is requested only when
                            // none is held and the response is not cached.
                            context.loadTariffSummary(false, true)
                        }

                        context.loadCallouts(false)
                    }

                    val bookable = context.selectedTariffOption
                    if (bookable != null && bookable.isBookable) {
                        context.tariffsList?.let { list -> context.processTariffs(list) }
                            ?: context.loadPromotions(false)
                    }
                } else {
                    context.onHttpError(
                        this.context,
                        it.code(),
                        JsonHelper.parseRequestData(retrofitResult),
                        "SUB_TARIFF_OPTION_DETAIL_GET",
                        true
                    )
                }
            }
        }
    }

    class TariffsSubscriber(
        tag: String,
        private val fragment: TariffDetailFragment,
        ctx: Context
    ) : ApiSubscriber(ctx, tag, fragment) {

        /**
         * Combines the flags of all returned tariffs in a fresh selection. With neither changeable
         * nor renewable the withdraw button is removed; otherwise it stays but becomes inactive.
         */
        override fun onNext(result: Any?) {
            val context = fragment
            super.onNext(result)
            Timber.d("getTargetTariffsSubscriber result: [%s]", result)

            var processed = false

            val retrofitResult = result as Result<*>?
            retrofitResult?.response()?.let {
                if (ResponseCacheHelper.isSuccessCode(it.code())) {
                    val targetTariffs = it.body() as TariffsListData?

                    val model = TariffSelection(4, TariffSelection.OptionType.noOptionsType())
                    targetTariffs?.let {
                        // collect the flags of all available tariffs
                        model.applyTariffsList(targetTariffs)
                    }

                    if (!model.contractChangeable && !model.renewable) {
                        context.showWithdrawButton = false
                        context.removeOptionButton()
                    } else {
                        context.deactivateOption()
                    }

                } else {
                    context.onHttpError(
                        this.context,
                        it.code(),
                        JsonHelper.parseRequestData(retrofitResult),
                        "SUB_TARIFFS_GET",
                        true
                    )
                }
                // Any non-null response counts as handled, including a success with a null body;
                // only a missing response gives error -1.
                processed = true
            }

            if (!processed) {
                context.onHttpError(
                    this.context,
                    -1,
                    JsonHelper.parseRequestData(retrofitResult),
                    "SUB_TARIFFS_GET",
                    true
                )
            }
        }
    }

    class PromotionsSubscriber(
        tag: String,
        private val fragment: TariffDetailFragment,
        ctx: Context
    ) : ApiSubscriber(ctx, tag, fragment) {

        /**
         * Stores the promotions and applies them at once. A null body or a missing response is
         * reported as SUB_PROMOTIONS_GET with code -1, which resets both buttons.
         */
        override fun onNext(result: Any?) {
            val context = fragment
            super.onNext(result)
            Timber.d("getPromotionSubscriber result: [%s]", result)
            var processed = false

            val retrofitResult = result as Result<*>?
            retrofitResult?.response()?.let {
                if (ResponseCacheHelper.isSuccessCode(it.code())) {
                    context.tariffsList = it.body() as TariffsListData?
                    context.tariffsList?.let { targetTariffs ->

                        context.processTariffs(targetTariffs)

                        // Only a response that is not cached balances the incrementPending made in
                        // loadPromotions.
                        if (!targetTariffs.isCached) {
                            context.decrementPending()
                        }
                        processed = true
                    }
                } else {
                    context.onHttpError(
                        this.context,
                        it.code(),
                        JsonHelper.parseRequestData(retrofitResult),
                        "SUB_PROMOTIONS_GET",
                        true
                    )
                    processed = true
                }
            }

            if (!processed) {
                context.onHttpError(
                    this.context,
                    -1,
                    JsonHelper.parseRequestData(retrofitResult),
                    "SUB_PROMOTIONS_GET",
                    true
                )
            }
        }
    }

    class CalloutsSubscriber(
        tag: String,
        private val fragment: TariffDetailFragment,
        ctx: Context
    ) : ApiSubscriber(ctx, tag, fragment) {

        override fun onNext(result: Any?) {
            val context = fragment
            super.onNext(result)

            val retrofitResult = result as Result<*>?
            retrofitResult?.response()?.let {
                // Any code below 400 is taken as success here, not the isSuccessCode check the
                // other subscribers use. A null body still leads to applyCallouts, and errors end
                // in the branch that ignores them.
                if (it.code() < 400) {

                    context.callouts = it.body() as Callouts?
                    context.applyCallouts(context.callouts)
                } else {
                    context.onHttpError(
                        this.context,
                        it.code(),
                        JsonHelper.parseRequestData(retrofitResult),
                        "SUB_CALLOUTS_GET",
                        true
                    )
                }
            }
        }
    }

    class CancelOptionSubscriber(
        tag: String,
        private val fragment: TariffDetailFragment,
        ctx: Context
    ) : ApiSubscriber(ctx, tag, fragment) {

        /**
         * On success the outdated cached option detail is deleted, and the success wording gets
         * the option's state date when there is one. The page then finishes with the message,
         * notifies the rating manager and goes back if still added.
         */
        override fun onNext(result: Any?) {
            val context = fragment
            super.onNext(result)

            val retrofitResult = result as Result<*>?
            retrofitResult?.response()?.let {
                if (ResponseCacheHelper.isSuccessCode(it.code())) {

                    // delete the outdated cached details
                    ResponseCacheHelper.deleteCacheFile(this.context, context.requestUrl)

                    var msg = context.getString(R.string.termOptionMessageSuccess)
                    msg = WordingManager.getInstance().lookup(msg)

                    if (context.selectedTariffOption?.stateDate != null) {
                        msg = TariffHelper.replaceDatePlaceholder(msg, context.selectedTariffOption?.stateDate)
                    }

                    context.finishWithMessage(context.activity, msg, null)

                    AppRatingManager.getInstance().onActivityResumed(context.activity)
                    val activity = context.activity
                    if (activity != null && context.isAdded) {
                        activity.onBackPressedDispatcher.onBackPressed()
                    }
                } else {
                    context.onHttpError(
                        this.context,
                        it.code(),
                        JsonHelper.parseRequestData(retrofitResult),
                        "SUB_TARIFF_OPTION_DETAIL_CANCEL",
                        true
                    )
                }
            }
        }

        /**
         * The promo button turns active as soon as the cancel request starts; onHttpError turns it
         * inactive again on failure.
         */
        override fun onStart() {
            super.onStart()
            fragment.activatePromo()
        }
    }

    /**
     * onError reaches the fragment only through the weak reference and does nothing once it is
     * gone. onSuccess returns to the root through the outer fragment's activity.
     */
    private inner class WithdrawDialogCallback(fragment: TariffDetailFragment) :
        DialogManager.ResultListener {
        private val fragmentRef: WeakReference<TariffDetailFragment> = WeakReference(fragment)

        override fun onError() {
            fragmentRef.get()?.let { it.showErrorMessage(it.context, null, true) }
        }

        override fun onSuccess() {
            NavigationManager.popToRoot(this@TariffDetailFragment.activity, 1, false)
        }
    }

    companion object {

        /**
         * Kept for reflective lookup and exposed as static; the arguments are stored unchanged for
         * onCreateView.
         */
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): TariffDetailFragment {
            val fragment = TariffDetailFragment()
            fragment.arguments = args
            return fragment
        }

        // repeats the request after the session was refreshed
        private fun retryRequest(request: String?, fragment: TariffDetailFragment, context: Context) {
            // Repeats a request by its name after a session refresh, this time with the error
            // dialog on. Detail requests bypass the cache and reuse tariffId. A cancel is repeated
            // only while an option is loaded, and unknown names are ignored.
            request?.let {
                when (it) {
                    "SUB_PROMOTIONS_GET" -> {
                        fragment.loadPromotions(true)
                    }
                    "SUB_TARIFF_OPTION_DETAIL_GET" -> {
                        fragment.loadTariffOptionDetail(true, false, fragment.tariffId)
                    }
                    "SUB_TARIFF_SUMMARY_GET" -> {
                        fragment.loadTariffSummary(true, false)
                    }
                    "SUB_TARIFF_OPTION_DETAIL_CANCEL" -> {
                        fragment.selectedTariffOption?.let { option ->
                            TariffHelper.executeRequest(
                                context, option.id,
                                fragment.createCancelSubscriber()
                            )
                        }
                    }
                    "SUB_CALLOUTS_GET" -> {
                        fragment.loadCallouts(true)
                    }
                    "SUB_TARIFF_DETAIL_GET" -> {
                        fragment.loadTariffDetail(true, false, fragment.tariffId)
                    }
                    "SUB_TARIFFS_GET" -> {
                        fragment.activateOption()
                        fragment.loadTariffs(true)
                    }
                }
            }
        }

        /**
         * Runs in the delayed post from onHttpError after the page has gone back, using the
         * activity captured before the back press.
         */
        private fun showErrorDialog(activity: FragmentActivity, response: RequestData?) {
            ResponseCacheHelper.handleError(activity, response, true)
        }
    }
}
