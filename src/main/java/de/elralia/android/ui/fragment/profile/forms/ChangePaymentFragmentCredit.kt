/*
 * Drives a credit card update inside a web view. It makes sure customer data is loaded, asks the
 * API for a flex mode token, opens the payment widget with that token, reads the widget's
 * resulting state after a redirect, and sends the card details to the payment endpoint. Each
 * request is queued on paymentSession under a key built from a fixed string. Each answer arrives
 * in one of four nested ApiSubscriber classes, which call back into the fragment for the next
 * step. flexModeToken and the inherited flexModelState carry results between steps, and failures
 * go to onHttpError, which refreshes the session and replays the step on 401.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.google.gson.JsonObject
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.FlexModelState
import de.elralia.android.model.apimodel.FlexModeToken
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.ui.fragment.BaseWebFragment
import timber.log.Timber
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import app.service.ElraliaApiService

/**
 * Implements ApiSubscriber.ErrorHandler itself and is passed as the third constructor argument of
 * every subscriber it creates, so their error reports land in this instance.
 */
class ChangePaymentFragmentCredit : BaseWebFragment(), ApiSubscriber.ErrorHandler {
    /**
     * Set by FlexModeTokenSubscriber. While it is null or empty, onRedirectUrl ignores redirects,
     * so the state is only fetched after the widget has been loaded with a token.
     */
    private var flexModeToken: String? = null

    /**
     * Each factory binds a subscriber to this fragment and its queue key. requireContext throws if
     * the fragment is not attached, so these must only be called while it is.
     */
    private fun createCustomerDataCallback(key: String): ApiSubscriber {
        return CustomerDataSubscriber(key, this, requireContext())
    }

    private fun createFlexModeStateCallback(key: String): ApiSubscriber {
        return FlexModeStateSubscriber(key, this, requireContext())
    }

    private fun createFlexModeTokenCallback(key: String): ApiSubscriber {
        return FlexModeTokenSubscriber(key, this, requireContext())
    }

    fun createPaymentDataCallback(key: String): ApiSubscriber {
        return PaymentSaveSubscriber(key, this, requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    /**
     * Entry point of the flow and the 401 replay target for the customer request. Without an
     * msisdn nothing is requested. A cached customer skips straight to the token; otherwise the
     * customer is fetched first and journey tracking starts here.
     */
    override fun setupContent() {
        val msisdn: String? = UserDataManager.getInstance().getMsisdn(getContext())
        if (TextUtils.isEmpty(msisdn)) {
            return
        }

        val customerData: CustomerData? = UserDataManager.getInstance().customer
        if (customerData != null) {
            requestFlexModeToken()
        } else {
            val context = context
            if (context != null) {
                TrackingManager.getInstance(context).trackJourneyStart(
                    "save credit card details",
                    null
                )
            }
            // A null key, including one caused by a null paymentSession, means nothing is queued.
            val key: String? = paymentSession?.buildKey(this, "SUB_CUSTOMER_DATA_GET")
            if (key != null) {
                val callback = createCustomerDataCallback(key)
                val observable = ElraliaApiService.getInstance()
                    .getCustomerData(msisdn, callback)
                // getCustomerData also receives the callback and may return no observable; only a
                // non-null one is queued.
                if (observable != null) {
                    paymentSession?.enqueue(
                        observable,
                        callback,
                        false
                    )
                }
            }
        }
    }

    /**
     * Reached from setupContent, from CustomerDataSubscriber after the customer is cached, and
     * from the 401 replay. Without a baseUrl from the base fragment, no token request is built.
     */
    private fun requestFlexModeToken() {
        if (!TextUtils.isEmpty(baseUrl)) {
            val customer = UserDataManager.getInstance().customer
            val tokenRequest =
                ElraliaApiService.getInstance().getFlexModeToken(
                    getContext(),
                    baseUrl,
                    "cc",
                    0,
                    customer
                )
            val k: String? = paymentSession?.buildKey(this, "SUB_FLEX_MODE_TOKEN_GET")
            if (k != null) {
                paymentSession?.enqueue(tokenRequest, createFlexModeTokenCallback(k), false)
            }
        }
    }

    /**
     * The redirect url itself is not read; a redirect only triggers a state lookup for the current
     * token.
     */
    override fun onRedirectUrl(url: String) {
        if (TextUtils.isEmpty(flexModeToken)) return

        val flexModeState =
            ElraliaApiService.getInstance().getFlexModeState(baseUrl, flexModeToken)
        val k: String? = paymentSession?.buildKey(this, "SUB_FLEX_MODE_STATE_GET ")
        if (k != null) {
            paymentSession?.enqueue(flexModeState, createFlexModeStateCallback(k), false)
        }
    }

    /**
     * Sends the card as reported by the widget state: media id, holder, last four digits, brand
     * and expiry. reload is forwarded to enqueue and is true only on the 401 replay path.
     */
    fun savePaymentData(reload: Boolean, lastStateResponse: FlexModelState) {
        val msisdn: String? = UserDataManager.getInstance().getMsisdn(getContext())
        if (!TextUtils.isEmpty(msisdn)) {
            val key =
                paymentSession?.buildKey(this, "SUB_PAYMENT_DATA_PUT")
            if (key != null) {
                val body = JsonObject()
                body.addProperty("flex_mode_id", lastStateResponse.mediaId)
                body.addProperty("owner", lastStateResponse.holder)
                body.addProperty("cc_number", lastStateResponse.last4Digits)
                body.addProperty("cc_provider", lastStateResponse.brand)
                // Built by concatenation with no padding added here, so year 2027 and month 5 give
                // 2027-5.
                body.addProperty(
                    "cc_expiration_date", "" + lastStateResponse.year + "-" +
                            lastStateResponse.month
                )
                val subscriber = createPaymentDataCallback(key)
                val observable = ElraliaApiService.getInstance().setPaymentDataCredit(msisdn, body)
                paymentSession?.enqueue(observable, subscriber, reload)
            }
        } else {
            val context = getContext()
            if (context != null) {
                onHttpError(
                    context,
                    401,
                    null,
                    "SUB_PAYMENT_DATA_PUT",
                    true
                )
            }
        }
    }

    // ==========================================
    // INNER SUBSCRIBER CLASSES (Inherits from ApiSubscriber)
    // ==========================================

    private class CustomerDataSubscriber(
        key: String,
        private val credit: ChangePaymentFragmentCredit,
        context: Context
    ) :
        ApiSubscriber(context, key, credit) {

        /**
         * Only the Result type is checked at runtime; the body type is not checked until the body
         * is read.
         */
        override fun onNext(t: Any?) {
            handleResult(t as Result<CustomerData?>?)
        }

        fun handleResult(result: Result<CustomerData?>?) {
            // The base class sees the result first. The branching below runs only when a response
            // exists, so a result without one gets no further handling here.
            super.onNext(result)
            if (result?.response() != null) {
                val dataMap: HashMap<String, String> = HashMap()
                // The 400 fallback makes a missing code count as an error.
                val code = result.response()?.code() ?: 400
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    // Success ends the tracked journey with an empty map, caches the customer and
                    // moves on to the token request.
                    TrackingManager.getInstance(context)
                        .trackJourneyFinish("save credit card details", dataMap)
                    val customerData: CustomerData? = result.response()?.body()
                    UserDataManager.getInstance().customer = customerData
                    credit.requestFlexModeToken()
                } else {
                    // Failure tracks the journey error with the code and a resolved message. It
                    // then reports a non-critical error keyed to the customer request, so a 401
                    // replays setupContent.
                    dataMap["O.Errorcode"] = code.toString()
                    dataMap["O.Errormessage"] =
                        ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                    TrackingManager.getInstance(context).trackJourneyError(
                        "save credit card details",
                        dataMap
                    )
                    credit.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(result),
                        "SUB_CUSTOMER_DATA_GET",
                        false
                    )
                }
            }
        }
    }

    private class FlexModeStateSubscriber(
        key: String,
        private val credit: ChangePaymentFragmentCredit,
        context: Context
    ) :
        ApiSubscriber(context, key, credit) {

        override fun onNext(t: Any?) {
            handleResult(t as Result<FlexModelState?>?)
        }

        fun handleResult(result: Result<FlexModelState?>?) {
            super.onNext(result)
            if (result?.response() != null) {
                val code = result.response()?.code() ?: 400
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    // The state is stored on the fragment before saving, so a 401 on the save can
                    // replay savePaymentData with it.
                    credit.flexModelState = result.response()?.body()
                    credit.flexModelState?.let { credit.savePaymentData(false, it) }
                } else {
                    credit.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(result),
                        "SUB_FLEX_MODE_TOKEN_GET",
                        true
                    )
                }
            }
        }
    }

    private class FlexModeTokenSubscriber(
        key: String,
        private val credit: ChangePaymentFragmentCredit,
        context: Context
    ) :
        ApiSubscriber(context, key, credit) {

        override fun onNext(t: Any?) {
            handleResult(t as Result<FlexModeToken?>?)
        }

        fun handleResult(result: Result<FlexModeToken?>?) {
            super.onNext(result)
            if (result?.response() != null) {
                val code = result.response()?.code() ?: 400
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    val responseBody: FlexModeToken? = result.response()?.body()
                    if (responseBody != null) {
                        // The token is kept on the fragment for onRedirectUrl, then the widget is
                        // loaded with it and the fixed VISA MASTER argument.
                        credit.flexModeToken = result.response()?.body()?.token
                        val token: String? = credit.flexModeToken
                        if (token != null) {
                            credit.loadPaymentWidget(token, "VISA MASTER")
                        }
                    }
                } else {
                    credit.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(result),
                        "SUB_FLEX_MODE_TOKEN_GET",
                        true
                    )
                }
            }
        }
    }

    private class PaymentSaveSubscriber(
        key: String,
        private val credit: ChangePaymentFragmentCredit,
        context: Context
    ) :
        ApiSubscriber(context, key, credit) {

        override fun onNext(t: Any?) {
            handleResult(t as Result<*>?)
        }

        fun handleResult(result: Result<*>?) {
            super.onNext(result)
            if (result?.response() != null) {
                val code = result.response()?.code() ?: 400
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    // The wording depends on whether a payment method was cached before: none
                    // gives the save message, an existing one gives the change message. The
                    // resolved string is also the fallback of the wording lookup.
                    val message = if (UserDataManager.getInstance()
                            .payment == null
                    ) credit.getString(R.string.message_payment_used_save) else credit.getString(
                        R.string.message_payment_used_change
                    )
                    credit.finishWithMessage(
                        credit.getActivity(),
                        WordingManager.getInstance()
                            .lookup(message, message),
                        null
                    )
                    AppRatingManager.getInstance()
                        .onActivityResumed(credit.getActivity())
                    // After the message and the rating hook, the back press leaves the payment
                    // screen.
                    val activity: ComponentActivity? = credit.getActivity()
                    activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    credit.onHttpError(
                        context,
                        code,
                        JsonHelper.parseRequestData(result),
                        "SUB_PAYMENT_DATA_PUT",
                        true
                    )
                }
            } else {
                // Unlike the other subscribers, a result with no response is also reported here,
                // with code -1, which falls into the generic branch of onHttpError.
                credit.onHttpError(
                    context,
                    -1,
                    JsonHelper.parseRequestData(result),
                    "SUB_PAYMENT_DATA_PUT",
                    true
                )
            }
        }
    }

    /**
     * Error data is required: without it the error is only logged, whatever the code. On 401 the
     * session is refreshed and the request named by key is replayed. Any other code shows the
     * error after 500 ms and leaves the screen at once.
     */
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        isCritical: Boolean
    ) {
        if (errorData != null) {
            when (errorCode) {
                401 -> {
                    // Retry the failed request once the session has been refreshed
                    val retryAction = Runnable {
                        // Matching is on the exact key strings passed by the callers. The payment
                        // replay also needs a stored flexModelState; without one, the refresh ends
                        // with no retry.
                        when (key) {
                            "SUB_CUSTOMER_DATA_GET" -> setupContent()
                            "SUB_FLEX_MODE_TOKEN_GET" -> requestFlexModeToken()
                            "SUB_PAYMENT_DATA_PUT" -> flexModelState?.let {
                                savePaymentData(true, it)
                            }
                        }
                    }
                    AccountManager.getInstance().refreshSession(getContext(), retryAction)
                }
                // 422 is handled exactly like every other non-401 code.
                422 -> {
                    // The dialog context is read from NavigationManager when the delayed task
                    // runs, because this fragment is popped by the back press right after posting.
                    Handler(Looper.getMainLooper()).postDelayed({
                        ResponseCacheHelper.handleError(
                            NavigationManager.contextRef?.get() as Context?,
                            errorData,
                            isCritical
                        )
                    }, 500)
                    getActivity()?.onBackPressedDispatcher?.onBackPressed()
                }
                else -> {
                    Handler(Looper.getMainLooper()).postDelayed({
                        ResponseCacheHelper.handleError(
                            NavigationManager.contextRef?.get() as Context?,
                            errorData,
                            isCritical
                        )
                    }, 500)
                    getActivity()?.onBackPressedDispatcher?.onBackPressed()
                }
            }
        } else {
            Timber.e("errorData was null")
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): ChangePaymentFragmentCredit {
            val fragment = ChangePaymentFragmentCredit()
            fragment.setArguments(args)
            return fragment
        }
    }
}
