/*
 * Runs a PayPal top-up inside a web payment view as a chain of API calls, each enqueued on
 * paymentSession under a key and answered by a private ApiSubscriber subclass. setupContent loads
 * customer data, and the first successful load requests a flex-mode token. That token's callback
 * stores the token and loads the payment widget. When the web view reports a redirect, the stored
 * token is used to fetch the flex-mode state, whose mediaId then drives the direct top-up charge.
 * Failures from the callbacks go through onHttpError, which refreshes the session and retries on
 * 401, or otherwise closes the screen with a generic payment message.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.Keep
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.FlexModeToken
import de.elralia.android.model.apimodel.FlexModelState
import de.elralia.android.model.apimodel.FlexModelStateCard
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
import app.image.JsonHelper
import timber.log.Timber
import retrofit2.adapter.rxjava.Result
import rx.Observable
import app.service.ElraliaApiService
import java.net.HttpURLConnection

class ChargePaypalFragment : BaseWebFragment() {

    /**
     * Set by the first successful customer-data response, so the token request is issued once per
     * fragment instance even if customer data arrives again.
     */
    private var customerDataLoaded = false
    /**
     * Holds the token from the flex-mode token response; it stays null until then, and
     * onRedirectUrl does nothing while it is null or empty.
     */
    private var flexModeToken: String? = null

    override fun setupContent() {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        // Without an MSISDN no request is sent and the whole flow never starts.
        if (!TextUtils.isEmpty(msisdn)) {

            val key = paymentSession?.buildKey(this, "SUB_CUSTOMER_DATA_GET")
            // The callback goes both into getCustomerData and into enqueue; if the key or the
            // observable is null, nothing is enqueued.
            if (key != null) {
                val callback = createCustomerDataCallback(key)
                val observable = ElraliaApiService.getInstance().getCustomerData(msisdn, callback)
                if (observable != null) {
                    paymentSession?.enqueue(observable, callback, false)
                }
            }
        }
    }

    override fun onRedirectUrl(url: String) {
        // A redirect that arrives before the token response is ignored, since the state request
        // needs the token.
        if (TextUtils.isEmpty(flexModeToken)) return

        val observable =
            ElraliaApiService.getInstance()
                .getFlexModeState(baseUrl, flexModeToken)
        val key = paymentSession?.buildKey(this, "SUB_FLEX_MODE_STATE_GET ")
        if (key != null) {
            paymentSession?.enqueue(observable, createFlexModeStateCallback(key), false)
        }
    }

    fun createFlexModeStateCallback(key: String): ApiSubscriber {
        return FlexModeStateCallback(key, this, requireContext())
    }

    private fun requestFlexModeToken() {
        // With an empty baseUrl no token is requested and the widget never loads.
        if (!TextUtils.isEmpty(baseUrl)) {
            // Bundle.getInt gives 0 for a missing key and the elvis gives 0 when there are no
            // arguments, so both cases send an amount of 0.
            val amount = arguments?.getInt("amount") ?: 0
            // Reads the customer that CustomerDataCallback stores just before it calls this
            // method.
            val customerData = UserDataManager.getInstance().customer
            val observable: Observable<*> =
                ElraliaApiService.getInstance()
                    .getFlexModeToken(
                        context,
                        baseUrl,
                        "paypal",
                        amount,
                        customerData,
                    )
            val key = paymentSession?.buildKey(this, "SUB_FLEX_MODE_TOKEN_GET")
            if (key != null) {
                paymentSession?.enqueue(observable, createFlexModeTokenCallback(key), false)
            }
        }
    }

    private fun requestTopupDirectCharge() {
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val amount = arguments?.getInt("amount") ?: 0

        // mediaId comes from the flexModelState that FlexModeStateCallback sets right before
        // calling this method; if that state is null, null is passed.
        val observable = ElraliaApiService
            .getInstance().setTopupSingle(
                msisdn,
                amount,
                flexModelState?.mediaId,
            )
        val key = paymentSession?.buildKey(this, "SUB_TOPUP_DIRECT_CHARGE_SET")
        if (key != null) {
            paymentSession?.enqueue(
                observable,
                createTopupCallback(key),
                false,
            )
        }
    }

    fun createTopupCallback(key: String): ApiSubscriber {
        return TopupCallback(key, this, requireContext())
    }

    fun createFlexModeTokenCallback(key: String): ApiSubscriber {
        return FlexModeTokenCallback(key, this, requireContext())
    }

    override fun onHttpError(activity: Context, errorCode: Int, data: RequestData?, endpoint: String?, trackEvent: Boolean) {
        // With null data only a log line is written: no retry, no tracking, no dialog, and the
        // screen stays open.
        when (data) {
            null -> Timber.e("errorData was null")
            else -> {
                when (errorCode) {
                    // On 401 the session is refreshed, and the runnable then re-sends the request
                    // named by endpoint.
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        val runnable =
                            Runnable { retryFailedRequest(endpoint) }
                        AccountManager.getInstance().refreshSession(context, runnable)
                    }

                    // Both 422 and every other code end in the same generic payment message and
                    // close the screen; tracking runs only when trackEvent is true.
                    422 -> {
                        if (trackEvent) {
                            TrackingManager.getInstance(activity).trackError("error:show", data.error?.fullCode, null, TrackingManager.getInstance(activity).previousScreen)
                        }
                        // Posting on the main looper runs the dialog on the UI thread, whichever
                        // thread called onHttpError, after a 500 ms delay.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { showRetryErrorDialog(activity) },
                            500,
                        )
                    }
                    else -> {
                        if (trackEvent) {
                            TrackingManager.getInstance(activity).trackError("error:show", data.error?.fullCode, null, TrackingManager.getInstance(activity).previousScreen)
                        }
                        Handler(Looper.getMainLooper()).postDelayed(
                            { showGeneralErrorDialog(activity) },
                            500,
                        )
                    }
                }
            }
        }
    }

    private fun createCustomerDataCallback(key: String): ApiSubscriber {
        return CustomerDataCallback(key, this, requireContext())
    }

    private fun retryFailedRequest(endpoint: String?) {
        // Only the token and top-up endpoints are re-sent; SUB_CUSTOMER_DATA_GET or any other
        // value matches no branch, so nothing follows the refresh.
        when (endpoint) {
            "SUB_FLEX_MODE_TOKEN_GET" -> requestFlexModeToken()
            "SUB_TOPUP_DIRECT_CHARGE_SET" -> requestTopupDirectCharge()
        }
    }

    /**
     * Both dialog methods look up the same wording and pass the fragment's activity, not the given
     * context, to finishWithMessage.
     */
    private fun showRetryErrorDialog(context: Context) {
        val string = context.getString(R.string.error_payment_generic)
        val message = WordingManager.getInstance().lookup(string)
        this.finishWithMessage(activity, message, null)
    }

    private fun showGeneralErrorDialog(context: Context) {
        val string = context.getString(R.string.error_payment_generic)
        val message = WordingManager.getInstance().lookup(string)
        this.finishWithMessage(activity, message, null)
    }

    private class CustomerDataCallback(key: String, val fragment: ChargePaypalFragment, activity: Context) :
        ApiSubscriber(activity, key, fragment) {

        override fun onNext(t: Any?) {
            val result = t as Result<*>?
            super.onNext(result)
            // A Result without a response, as for a network error, goes only to super and is
            // otherwise ignored.
            if (result?.response() != null) {
                val responseCode =
                    if (result.response()?.code() != null) result.response()?.code() ?: 400 else 400
                if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                    val customerData = result.response()?.body() as CustomerData?
                    UserDataManager.getInstance().customer = customerData
                    // The flag guards against a second token request if customer data is delivered
                    // again.
                    if (!fragment.customerDataLoaded) {
                        fragment.customerDataLoaded = true
                        fragment.requestFlexModeToken()
                    }
                } else {
                    val requestData = JsonHelper.parseRequestData(result)
                    fragment.onHttpError(context, responseCode, requestData, "SUB_CUSTOMER_DATA_GET", true)
                }
            }
        }
    }

    private class FlexModeStateCallback(key: String, val fragment: ChargePaypalFragment, activity: Context) :
        ApiSubscriber(activity, key, fragment) {
        override fun onNext(t: Any?) {
            val result = t as Result<*>?
            super.onNext(result)
            if (result?.response() != null) {
                var responseCode = 400
                if (result.response()?.code() != null) {
                    responseCode = result.response()!!.code()
                }
                if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                    val flexModelState =
                        result.response()?.body() as FlexModelState
                    val data = flexModelState.data
                    val brand = data.brand
                    val mediaId = data.mediaId
                    val flexModeToken = data.flexmodeToken
                    // The rebuilt state keeps brand, token and mediaId from the response, but uses
                    // a card of four empty strings in place of the response's card.
                    val card = FlexModelStateCard(
                        "",
                        "",
                        "",
                        "",
                    )
                    val flexModelStateData: FlexModelState.FlexModelStateData =
                        FlexModelState.FlexModelStateData(brand, card, flexModeToken, mediaId)
                    // The state must be stored before requestTopupDirectCharge, which reads
                    // mediaId from it.
                    fragment.flexModelState = FlexModelState(flexModelStateData)
                    fragment.requestTopupDirectCharge()
                } else {
                    // failed FLEX MODE STATE FETCH
                    val requestData = JsonHelper.parseRequestData(result)
                    // The failure is reported under the token endpoint, so a 401 here leads to a
                    // fresh token request rather than another state request.
                    fragment.onHttpError(context, responseCode, requestData, "SUB_FLEX_MODE_TOKEN_GET", true)
                }
            }
        }
    }

    private class FlexModeTokenCallback(key: String, val fragment: ChargePaypalFragment, activity: Context) :
        ApiSubscriber(activity, key, fragment) {

        override fun onNext(t: Any?) {
            val result = t as Result<*>?
            super.onNext(result)
            if (result?.response() != null) {
                val responseCode: Int
                responseCode = if (result.response()?.code() != null) {
                    result.response()!!.code()
                } else {
                    400
                }
                if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                    // The token is only overwritten when a body is present; otherwise a token from
                    // an earlier response stays and is used for the widget.
                    if ((result.response()?.body() as FlexModeToken?) != null) {
                        // Store the flexModeToken
                        fragment.flexModeToken =
                            (result.response()?.body() as FlexModeToken?)?.token
                    }
                    val flexToken = fragment.flexModeToken
                    // The widget loads only with a non-null token; with none, the screen waits
                    // with nothing loaded.
                    if (flexToken != null) {
                        fragment.loadPaymentWidget(flexToken, "PAYPAL")
                    }
                } else {
                    // Failed flexModeToken
                    val requestData = JsonHelper.parseRequestData(result)
                    fragment.onHttpError(context, responseCode, requestData, "SUB_FLEX_MODE_TOKEN_GET", true)
                }
            }
        }
    }

    private class TopupCallback(key: String, val fragment: ChargePaypalFragment, activity: Context) : ApiSubscriber(activity, key, fragment) {
        override fun onNext(t: Any?) {
            val result = t as Result<*>?
            super.onNext(result)

            if (result?.response() != null) {
                // The map carries the amount as text, e.g. amount 20 gives "20"; on failure the
                // error code and message are added to the same map.
                var errorJourneyData = hashMapOf<String, String>()
                val bundle = fragment.arguments
                if (bundle != null) {
                    val topupAmount = 0.plus(bundle.getInt("amount")).toString()
                    errorJourneyData.put("o.TopupAmount", topupAmount)
                }
                val responseCode =
                    if (result.response()?.code() != null) result.response()?.code() ?: 400 else 400

                // Any code below 400 counts as success here, while the other callbacks ask
                // ResponseCacheHelper.isSuccessCode.
                if (responseCode < 400) {

                    TrackingManager.getInstance(context)
                        .trackJourneyFinish(
                            "topup",
                            errorJourneyData,
                        )

                    // A 202 shows the thank-you dialog after 500 ms; any other success code
                    // finishes the activity and shows a snackbar after 500 ms.
                    if (responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                        NavigationManager.showDialogDelayed(R.string.payment_thank_you_title,
                            R.string.payment_thank_you_message, R.string.payment_thank_you_close, 500)
                    } else {
                        // The activity is captured before the delay, so the delayed block still
                        // has it even if fragment.activity turns null later.
                        val activity = fragment.activity
                        val message = WordingManager.getInstance()
                            .lookup(context.getString(R.string.payment_success_topup))
                        // Handler() uses the looper of the thread running onNext.
                        Handler().postDelayed(
                            {
                                activity?.finish()
                                NavigationManager.showSnackbar(activity, message, null)
                            },
                            500,
                        )
                    }
                    AppRatingManager.getInstance().onActivityResumed(fragment.activity)

                    // The back press runs at once, before the delayed finish and snackbar.
                    fragment.activity?.onBackPressedDispatcher?.onBackPressed()

                } else {
                    // Code and message are added under their own keys before the journey error is
                    // tracked, then the error goes on to onHttpError.
                    errorJourneyData.put("O.Errorcode", responseCode.toString())
                    errorJourneyData.put(
                        "O.Errormessage",
                        ResponseCacheHelper.getErrorMessage(
                            context,
                            JsonHelper.parseRequestData(result),
                        ),
                    )
                    TrackingManager.getInstance(context).trackJourneyError("topup", errorJourneyData)
                    val requestData = JsonHelper.parseRequestData(result)

                    fragment.onHttpError(context, responseCode, requestData, "SUB_TOPUP_DIRECT_CHARGE_SET", true)
                }
            }
        }
    }

    companion object {
        /**
         * Keep stops shrinking tools from stripping the factory; the caller's bundle, including
         * "amount", becomes the fragment arguments.
         */
        @Keep
        @JvmStatic
        fun newInstance(args: Bundle?): ChargePaypalFragment {
            val fragment = ChargePaypalFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
