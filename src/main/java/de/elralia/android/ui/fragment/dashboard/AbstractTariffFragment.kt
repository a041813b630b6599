/*
 * Runs the two tariff actions of the dashboard: booking a tariff option and switching to another
 * tariff. Each action starts with a dialog. The dialog's submitted input becomes the process id.
 * The action method then tracks the start of the journey, builds a cache key from the MSISDN and
 * the target id, and enqueues the API observable on `manager` with a private subscriber. The
 * subscriber closes the dialog and logs the journey's end or its error. On success it clears the
 * cached response under that key, shows a message, and then either presses back or calls
 * `onActionCompleted`. `manager` is set only in `onCreateView`, so no action may run before it.
 */
package de.elralia.android.ui.fragment.dashboard

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.service.ElraliaApiService
import com.google.gson.JsonObject
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.TriggerEventManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.TariffHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.GenericWebviewFragment
import de.elralia.android.model.singleton.DialogManager
import app.dialog.TariffOptionDialog
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result

/**
 * Implements `ApiSubscriber.ErrorHandler` so that each subscriber built here can pass the fragment
 * itself as its error handler.
 */
abstract class AbstractTariffFragment : TariffDashboardFragment(), ApiSubscriber.ErrorHandler {

    var promotionIds: HashSet<String>? = null
    var credit = 0
    /**
     * When true and the fragment is attached, a successful booking presses back instead of calling
     * `onActionCompleted`. A successful switch skips `onActionCompleted`.
     */
    var closeOnSuccess = false

    /**
     * Assigned only in `onCreateView`. Calling `bookTariffOption` or `switchTariff` earlier throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var manager: ApiManager

    /**
     * Returns no view, so subclasses inflate their own. They must call super so that `manager`
     * gets assigned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        manager = ApiManager.getInstance()

        return null
    }

    /**
     * Success hook. Booking calls it only when not closing on success. A switch calls it whenever
     * `closeOnSuccess` is false, in both the postpaid and the prepaid branch.
     */
    abstract fun onActionCompleted()

    /**
     * `processId` is the text the dialog submitted. `requireContext` throws if the fragment is
     * detached, and a null key or observable from the service fails at the `!!` below.
     */
    fun bookTariffOption(dialog: Dialog?, processId: String?, tariffOptionId: String) {
        val tariffOption = getTariffOptionById(tariffOptionId)
        val trackingInputDic = HashMap<String, String>()
        // If the option id is unknown, Kotlin string templates render the nulls, so the value
        // becomes "null null".
        trackingInputDic["o.TariffOptionName"] = "${tariffOption?.headline} ${tariffOption?.subline}"
        if (currentTariff != null) {
            // Added only when a current tariff exists. The finish event in the subscriber reuses
            // this key but fills it with the option's id instead.
            trackingInputDic["o.TariffOptionSOC"] = "${currentTariff?.headline} ${currentTariff?.subline}"
        }
        context?.let {
            TrackingManager.getInstance(it).trackJourneyStart("book tariff option", trackingInputDic)
        }
        val msisdn = UserDataManager.getInstance().getMsisdn(requireContext())
        val instance = ElraliaApiService.getInstance()
        // Doubles as the cache endpoint, which the subscriber deletes after a success so that the
        // next load fetches fresh tariff data.
        val tariffKey = instance.buildTariffKey(msisdn, tariffOptionId)
        val observable = instance.bookTariffOption(msisdn, processId)
        val apiSubscriber = createBookObserver(dialog, tariffOption, tariffKey!!)
        manager.enqueue(observable!!, apiSubscriber, false)
    }

    fun switchTariff(dialog: Dialog?, previousTariffName: String, tariffId: String, processId: String?) {
        val trackingInputDic = HashMap<String, String>()
        trackingInputDic["o.PreviousTariff"] = previousTariffName
        // The "new" tariff here is `currentTariff`, not the tariff identified by `tariffId`. The
        // subscriber records the same value when the journey ends.
        trackingInputDic["o.NewTariff"] = "${currentTariff?.headline} ${currentTariff?.subline}"

        TrackingManager.getInstance(requireContext()).trackJourneyStart(
            "switch tariff",
            trackingInputDic
        )

        val msisdn = UserDataManager.getInstance().getMsisdn(requireContext())
        val instance = ElraliaApiService.getInstance()

        val key = instance.buildTariffKey(msisdn, tariffId)

        val observable = instance.confirmChangeTariff(msisdn, processId)
        // Receives the previous name and the id so that the delayed success handler can still
        // track and report them after this call returns.
        val apiSubscriber = createSwitchObserver(dialog, key!!, tariffId, previousTariffName)
        manager.enqueue(observable!!, apiSubscriber, false)
    }

    fun createBookObserver(dialog: Dialog?, tariffOption: TariffItemData?, endPoint: String): ApiSubscriber {
        // The subscriber key is built from this fragment and an action tag. The same tag is passed
        // to `handleError` when this request fails.
        val key = manager.buildKey(this, "SUB_TARIFF_OPTION_DETAIL_BOOK")
        return TariffOptionBookSubscriber(key, this, dialog, tariffOption, endPoint, requireContext())
    }

    fun createSwitchObserver(dialog: Dialog?, endPoint: String, tariffId: String, previousTariffName: String): ApiSubscriber {
        val key = manager.buildKey(this, "SUB_TARIFF_CHANGE")

        return TariffSwitchSubscriber(key, this, dialog, previousTariffName, tariffId, endPoint, requireContext())
    }

    /**
     * The `credit` and `promoIds` passed in are used as given, not the `credit` and `promotionIds`
     * fields.
     */
    fun showSwitchTariffDialog(tariffId: String, previousTariffName: String?, credit: Int, promoIds: Set<String>?) {
        TrackingManager.getInstance(requireContext()).trackScreen("tariff:switch tariff", "overlay")
        // The callback starts `switchTariff` when the user submits the comparison dialog.
        val callback = TariffConfirmCallback(tariffId, this, previousTariffName)

        // The screen is tracked even when there is no activity, in which case no comparison dialog
        // appears.
        activity?.let {
            TariffHelper.showTariffComparison(
                it,
                currentTariff,
                getTariffById(tariffId),
                callback,
                credit,
                promoIds
            )
        }
    }

    fun showBookTariffOptionDialog(tariffOptionId: String, credit: Int, promotionIds: HashSet<String>?) {
        val listener = object : DialogManager.OnDialogButtonClickListener {
            // The submitted text is forwarded as the process id of the booking request.
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
                bookTariffOption(dialog, input, tariffOptionId)
            }

            override fun onButtonClick(activity: Activity, url: String?, button: View) {
                // No extra button action needed
            }
        }

        // If no option matches the id, no dialog is shown and nothing else happens.
        val tariffOption = getTariffOptionById(tariffOptionId)
        tariffOption?.let {
            TariffOptionDialog(requireContext(), listener, it, credit, promotionIds, false).createAppDialog()
        }
    }

    fun openTariffInfo(tariffId: String?) {
        context?.let {
            // `openTariffInfo` and `openTariffTerms` differ only in the boolean passed to
            // `buildRenewalMessage`: false here, true for the terms.
            val url = TariffHelper.buildRenewalMessage(it, tariffId, false, null)
            val args = TariffHelper.buildContractRenewalBundle(it)
            args.putString("WebViewUrl", url)
            args.putInt("SUB_CONTENT", 72)
            NavigationManager.openModal(activity, GenericWebviewFragment::class.java, args)
        }
    }

    fun openTariffTerms(tariffId: String?) {
        context?.let {
            // Same bundle and modal as `openTariffInfo`. Only the URL flag is true.
            val url = TariffHelper.buildRenewalMessage(it, tariffId, true, null)
            val args = TariffHelper.buildContractRenewalBundle(it)
            args.putString("WebViewUrl", url)
            args.putInt("SUB_CONTENT", 72)
            NavigationManager.openModal(activity, GenericWebviewFragment::class.java, args)
        }
    }

    abstract val currentTariff: TariffItemData?

    abstract fun handleError(context: Context?, errorCode: Int?, errorData: RequestData?, key: String?, trackError: Boolean)
    /**
     * Returning null makes the tracking strings read "null null" and stops the booking dialog from
     * opening.
     */
    abstract fun getTariffOptionById(tariffOptionId: String): TariffItemData?
    abstract fun getTariffById(tariffId: String?): TariffItemData?

    private class TariffConfirmCallback(
        private val tariffId: String,
        private val fragment: AbstractTariffFragment,
        private val previousTariffName: String?
    ) : DialogManager.OnDialogButtonClickListener {
        // An empty tariff id silently ignores the submission, leaving the dialog open. A null
        // previous name is sent as an empty string.
        override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            if (tariffId.length > 0) {
                fragment.switchTariff(dialog, previousTariffName ?: "", tariffId, input)
            }
        }

        override fun onButtonClick(activity: Activity, url: String?, button: View) {
            // Do nothing
        }
    }

    /**
     * Subscriber for tariff option booking
     */
    private class TariffOptionBookSubscriber(
        key: String,
        private val fragment: AbstractTariffFragment,
        private val dialog: Dialog?,
        private val tariffOption: TariffItemData?,
        private val endPoint: String,
        context: Context
    ) : ApiSubscriber(context, key, fragment) {

        override fun onNext(o: Any?) {
            // Any emitted value that is not a Retrofit `Result` throws `ClassCastException` here.
            onBookResult(o as Result<*>?)
        }

        private fun onBookResult(result: Result<*>?) {
            // Base handling runs first, before the dialog is dismissed and the response is
            // inspected.
            super.onNext(result)

            // dismiss dialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }

            // With no result or no HTTP response, only the dialog is dismissed. No finish, error
            // or success step runs.
            result?.response()?.let { response ->
                val httpStatus = response.code()
                val msg: String?
                val trackingInputDic = HashMap<String, String>()
                trackingInputDic["o.TariffOptionName"] = "${tariffOption?.headline} ${tariffOption?.subline}"
                // The option's id is sent when it exists, otherwise an empty string. This differs
                // from the start event, which used the current tariff's names.
                trackingInputDic["o.TariffOptionSOC"] = tariffOption?.id ?: ""
                TrackingManager.getInstance(context).trackJourneyFinish("book tariff option", trackingInputDic)

                // handle response
                if (httpStatus == 200 || httpStatus == 201 || httpStatus == 204) {
                    // clear cache for tariff endpoint to get updated data
                    ResponseCacheHelper.deleteCacheFile(context, endPoint)
                    val message = context.getString(R.string.subscriptions_book_option_success)
                    msg = WordingManager.getInstance().lookup(message)
                    // Finds the first of three possible anchor views present in the activity. If
                    // none exists, the anchor passed on is null.
                    val snackView = fragment.activity?.findViewById<View>(R.id.subview_sim) ?: fragment.activity?.findViewById(R.id.l_sim_details)
                        ?: fragment.activity?.findViewById(R.id.iv_tile_logo)
                    UiHelpers.showSnackbar(
                        snackView,
                        fragment.activity?.findViewById<View?>(R.id.coordinator_snackbar),
                        msg,
                        null
                    )
                    AppRatingManager.getInstance().onActivityResumed(fragment.activity)
                    // The two outcomes exclude each other: back press only when the flag is set
                    // and the fragment is attached, otherwise the completion hook.
                    if (fragment.closeOnSuccess && fragment.activity != null && fragment.isAdded) {
                        fragment.activity?.onBackPressed()
                    } else {
                        fragment.onActionCompleted()
                    }
                } else {
                    trackingInputDic["O.Errorcode"] = httpStatus.toString()
                    // The error body is parsed here for the tracking message and again below for
                    // `handleError`.
                    trackingInputDic["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                    TrackingManager.getInstance(context).trackJourneyError("book tariff option", trackingInputDic)
                    fragment.handleError(
                        context,
                        httpStatus,
                        JsonHelper.parseRequestData(result),
                        "SUB_TARIFF_OPTION_DETAIL_BOOK",
                        false
                    )
                }
            }
        }
    }

    /**
     * Subscriber for tariff switch operation
     */
    private class TariffSwitchSubscriber(
        key: String,
        private val fragment: AbstractTariffFragment,
        private val dialog: Dialog?,
        private val previousTariffName: String,
        private val tariffId: String,
        private val endPoint: String,
        context: Context
    ) : ApiSubscriber(context, key, fragment) {

        override fun onNext(o: Any?) {
            onSwitchResult(o as Result<*>?)
        }

        private fun onSwitchResult(result: Result<*>?) {
            super.onNext(result)

            // dismiss dialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }

            result?.response()?.let { response ->
                val trackingInputDic = HashMap<String, String>()
                trackingInputDic["o.PreviousTariff"] = previousTariffName
                trackingInputDic["o.NewTariff"] = "${fragment.currentTariff?.headline} ${fragment.currentTariff?.subline}"
                val httpStatus = response.code()
                // handle response
                if (httpStatus == 200 || httpStatus == 201 || httpStatus == 204) {
                    // Success handling waits 300 ms on the main thread. By then the fragment may
                    // be detached, which is why the back presses below re-check `isAdded`.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(
                        {
                            handleSwitchSuccess(trackingInputDic, tariffId, fragment, endPoint)
                        },
                        300
                    )
                } else {
                    // The error path runs immediately, not after the delay used for success.
                    trackingInputDic["O.Errorcode"] = httpStatus.toString()
                    trackingInputDic["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                    TrackingManager.getInstance(context).trackJourneyError("switch tariff", trackingInputDic)
                    fragment.handleError(
                        context,
                        httpStatus,
                        JsonHelper.parseRequestData(result),
                        "SUB_TARIFF_CHANGE",
                        false
                    )
                }
            }
        }

        /**
         * A token of "post" selects the postpaid path. That path closes the modal and opens a
         * confirmation overlay, and does not delete the cached tariff response.
         */
        private fun handleSwitchSuccess(trackingInputDic: HashMap<String, String>, tariffId: String, fragment: AbstractTariffFragment, endPoint: String) {
            TrackingManager.getInstance(context).trackJourneyFinish("switch tariff", trackingInputDic)
            val props = JsonObject()
            props.addProperty("tariff_identifier", tariffId)
            TriggerEventManager.getInstance(context).sendTariffChangeComplete(props)
            // Postpaid customers get a confirmation screen
            if ("post" == UserDataManager.getInstance().token) {
                // Close modal
                if (fragment.activity != null && fragment.isAdded) {
                    fragment.activity?.onBackPressed()
                }
                // Show success overlay
                val bundle = Bundle()
                // Tells the confirmation fragment that it was opened after a tariff change.
                bundle.putString("from", "change")
                NavigationManager.openModal(
                    fragment.activity,
                    AdvancedBasicFeeConfirmationFragment::class.java,
                    bundle
                )
            } else {
                // Remove cache so UI get automatically updated + message
                ResponseCacheHelper.deleteCacheFile(context, endPoint)
                val message = context.getString(R.string.subscriptions_change_mobile_promotion_success)
                val msg = WordingManager.getInstance().lookup(message)
                // `finishWithMessage` receives the looked-up wording and a null third argument.
                fragment.finishWithMessage(fragment.activity, msg, null)
                AppRatingManager.getInstance().onActivityResumed(fragment.activity)
                if (fragment.closeOnSuccess && fragment.activity != null && fragment.isAdded) {
                    fragment.activity?.onBackPressed()
                }
            }
            // Runs after either branch. With the flag false, a postpaid switch both presses back
            // and calls the completion hook.
            if (!fragment.closeOnSuccess) {
                fragment.onActionCompleted()
            }
        }
    }
}
