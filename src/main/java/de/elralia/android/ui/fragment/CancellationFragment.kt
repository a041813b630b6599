/*
 * Drives the last steps of a contract cancellation as an abstract fragment base on top of
 * FormFragment. A ContractDataSubscriber handles the contract data response: on a success code it
 * deletes the cached tariff file and calls loadTariffSummary. That call's TariffSummarySubscriber
 * then calls confirmCancellation on success, which tracks the result, sends the trigger event and
 * opens the confirmation screen. A non-success code at either step calls setSendingState(false)
 * and passes the status to onHttpError with a label naming the failed request. Subclasses set
 * cancellationReason, billingMode and cancelData, and cancelData must be set before the tariff
 * summary succeeds.
 */
package de.elralia.android.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.service.ElraliaApiService
import com.google.gson.JsonObject
import de.elralia.android.model.apimodel.CancellationInfo
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.singleton.TriggerEventManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.fragment.dashboard.AdvancedBasicFeeConfirmationFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result

/**
 * Abstract base Fragment for the contract cancellation flow.
 *
 * - Reloading contract and tariff data
 * - Tracking and sending the completed cancellation
 * - Error handling
 * - Sending state management
 */
abstract class CancellationFragment :
    FormFragment(),
    ApiSubscriber.ErrorHandler {

    /**
     * Sent as the tracked cancellation reason in confirmCancellation; null is tracked as an empty
     * string.
     */
    var cancellationReason: String? = null
    /**
     * Only the exact value "pre" selects the prepaid "from" marker in confirmCancellation; null or
     * any other value selects the postpaid one.
     */
    var billingMode: String? = null
    /**
     * Must be non-null when confirmCancellation runs, which reads its message as the dismissal
     * date and passes the object on as a parcelable.
     */
    var cancelData: CancellationInfo? = null
    var cancelConfirmed = false
    /**
     * Set to true by navigateBack before it leaves the screen.
     */
    var backPressed = false
    var loading = false
    var dataLoaded = false
    /**
     * Both views are optional; setSendingState skips whichever one is null.
     */
    var formView: View? = null
    var submitButton: CustomProgressButton? = null

    /** Handles the contract data response: clears the cached tariff endpoint and reloads the tariff summary. */
    class ContractDataSubscriber(
        private val fragment: CancellationFragment,
        private val tariffEndpoint: String?,
        context: Context,
        key: String
    ) : ApiSubscriber(context, key, fragment) {
        override fun onNext(response: Any?) {
            onContractDataResult(response as Result<*>?)
        }

        fun onContractDataResult(response: Result<*>?) {
            // The base class handling runs first, before any status check.
            super.onNext(response)

            // A null Result, or one without an HTTP response, ends here with no further action and
            // no reset of the sending state.
            if (response != null) {
                val httpResponse = response.response()
                if (httpResponse != null) {
                    val statusCode = httpResponse.code()
                    if (ResponseCacheHelper.isSuccessCode(statusCode)) {
                        // A null or empty endpoint skips the deletion; otherwise the cached file
                        // for it is removed before the summary is reloaded.
                        if (!TextUtils.isEmpty(tariffEndpoint)) {
                            ResponseCacheHelper.deleteCacheFile(context, tariffEndpoint)
                        }
                        // The reload is enqueued without a loader, because showLoader is false.
                        fragment.loadTariffSummary(context, false)
                    } else {
                        fragment.setSendingState(false)
                        fragment.onHttpError(
                            fragment.requireContext(),
                            statusCode,
                            JsonHelper.parseRequestData(response),
                            "SUB_CONTRACT_DATA_GET",
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * The key must be non-null or the assertion throws; the fragment itself is passed to the base
     * class as the error handler.
     */
    fun createContractDataSubscriber(key: String?, tariffEndpoint: String?): ApiSubscriber = ContractDataSubscriber(
        this,
        tariffEndpoint,
        requireContext(),
        key!!
    )

    /** Loads tariff summary from API before confirmation screen. */
    fun loadTariffSummary(context: Context, showLoader: Boolean) {
        val apiManager = ApiManager.getInstance()
        val format = UserDataManager.getInstance().getMsisdn(context)
        // The request key combines a fresh Any() with the request label, and the user's MSISDN
        // identifies the line to summarise.
        val subscriber = createTariffSummarySubscriber(
            context,
            apiManager.buildKey(Any(), "SUB_TARIFF_SUMMARY_GET")
        )

        val request = ElraliaApiService.getInstance().getTariffSummary(format, null)
        // showLoader is handed straight to the enqueue call, so callers choose whether a loader
        // appears.
        apiManager.enqueue(request, subscriber, showLoader)
    }

    fun createTariffSummarySubscriber(context: Context, key: String): ApiSubscriber =
        TariffSummarySubscriber(context, key, this)

    /** Navigates back based on [ElraliaFragmentManager.restoreFragment] or [Activity.onBackPressed]. */
    fun navigateBack() {
        backPressed = true

        // A non-empty "BACK_TARGET" argument names the fragment to restore; otherwise the
        // activity's own back handling runs, and without an activity nothing navigates.
        if (arguments != null && !TextUtils.isEmpty(requireArguments().getString("BACK_TARGET"))) {
            ElraliaFragmentManager.getInstance()
                .restoreFragment(
                    requireActivity() as AppCompatActivity,
                    requireArguments().getString("BACK_TARGET")
                )
        } else if (activity != null) {
            requireActivity().onBackPressed()
        }

        // Runs on every path, so the form is undimmed and the button stops its progress even when
        // no navigation happened.
        setSendingState(false)
    }

    /** Tracks the completed cancellation, sends the trigger event and opens the confirmation screen. */
    fun confirmCancellation() {
        // Tracked as form step "4" named "confirmation" with a success status.
        val trackingData = hashMapOf<String, String>(
            "o.FormStatus" to "success",
            "o.ContractCancellationReason" to (cancellationReason ?: "")
        )
        trackFormEvent(
            "tariff:contract cancellation:confirmation",
            "form",
            "contract cancellation",
            "4",
            "confirmation",
            trackingData
        )

        val preparedRequest = JsonObject()

        // Throws if cancelData is null.
        preparedRequest.addProperty("dismissal_date", cancelData!!.getMessage())

        TriggerEventManager.getInstance(requireContext()).sendCancellationComplete(preparedRequest)

        val bundle = Bundle()
        bundle.putParcelable("CancelData", cancelData)
        bundle.putInt("SUB_CONTENT", 81)

        // For example billingMode "pre" sends "cancel_billing_mode_pre", while "post" or null both
        // send "cancel_billing_mode_post".
        if ("pre" == billingMode) {
            bundle.putString("from", "cancel_billing_mode_pre")
        } else {
            bundle.putString("from", "cancel_billing_mode_post")
        }

        NavigationManager.openFragment(
            activity,
            AdvancedBasicFeeConfirmationFragment::class.java,
            bundle,
            -1
        )
    }

    /** Updates UI to reflect sending or idle state. */
    fun setSendingState(isSending: Boolean) {
        // 0.2 dims the form while a request is in flight; 1 restores full opacity.
        formView?.alpha = if (isSending) 0.2f else 1f

        if (isSending) {
            submitButton?.showProgress()
        } else {
            submitButton?.hideProgress()
        }
    }

    /** Processes tariff summary API response and continues to confirmation; navigates back without a response. */
    class TariffSummarySubscriber(
        context: Context,
        key: String,
        private val fragment: CancellationFragment
    ) :
        ApiSubscriber(context, key, null) {
        override fun onNext(response: Any?) {
            onTariffSummaryResult(response as Result<*>?)
        }

        /**
         * This subscriber gives the base class no error handler; non-success codes are reported
         * through the explicit onHttpError call below.
         */
        fun onTariffSummaryResult(response: Result<*>?) {
            super.onNext(response)

            // Without an HTTP response the user is sent back through navigateBack instead of being
            // shown an error.
            if (response?.response() != null) {
                val statusCode = response.response()!!.code()
                if (ResponseCacheHelper.isSuccessCode(statusCode)) {
                    fragment.confirmCancellation()
                } else {
                    fragment.setSendingState(false)
                    fragment.onHttpError(
                        fragment.requireContext(),
                        statusCode,
                        JsonHelper.parseRequestData(response!!),
                        "SUB_TARIFF_SUMMARY_GET",
                        true
                    )
                }
            } else {
                fragment.navigateBack()
            }
        }
    }
}
