package de.elralia.android.model.singleton

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.service.ElraliaApiService
import de.elralia.android.R
import de.elralia.android.model.apimodel.LowBalanceData
import de.elralia.android.model.apimodel.LowVolumeData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TariffPausedData
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.dashboard.TariffDetailFragment
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import timber.log.Timber
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import java.util.regex.Pattern

/**
 * Checks the contract for low balance, low volume and paused tariff options and shows the
 * matching overlays.
 */
class ElraliaNotificationManager private constructor() : ApiSubscriber.ErrorHandler {
    /**
     * API Store
     */
    private val store: ApiManager = ApiManager.getInstance()

    /**
     * Attempts to check for low balance in the contract and show the user a popup
     *
     * @param context      Application context
     * @param forceRefresh Passed on to the API store when subscribing
     */
    fun checkLowBalance(context: Context, forceRefresh: Boolean) {
        // This holds epoch milliseconds, written by showLowBalanceOverlay.
        val next = SecurePrefs.getLong(context, "LOW_BALANCE_CHECK_NEXT", 0L)
        // The comparison is strict and the default is 0. A missing key therefore always lets the
        // first check run.
        if (System.currentTimeMillis() > next) {
            val msisdn = UserDataManager.getInstance().getMsisdn(context)
            if (SessionHelper.isLoggedIn(context) && !TextUtils.isEmpty(msisdn)) {
                // This key is used only for the subscription. The error path identifies the check
                // by the plain literal instead.
                val tag = store.buildKey(this, "SUB_LOW_BALANCE_GET")
                val callback = createLowBalanceCallback(context, tag)

                val observableResponse = ElraliaApiService.getInstance().getLowBalance(msisdn)
                store.enqueue(observableResponse, callback, forceRefresh)
            }
        }
    }

    /**
     * Attempts to check for low volume in the contract and show the user a popup
     *
     * @param context Application context
     * @param bypass  Passed on to the API store when subscribing
     */
    fun checkLowVolume(context: Context, bypass: Boolean) {
        var next = 0L
        // A stored value of another type throws ClassCastException. It is logged, and next stays 0
        // so the check runs.
        try {
            next = SecurePrefs.getLong(context, "LOW_VOLUME_CHECK_NEXT", 0L)
        } catch (cce: ClassCastException) {
            Timber.e("checkLowVolume: %s", cce.toString())
        }

        if (System.currentTimeMillis() > next) {
            val msisdn = UserDataManager.getInstance().getMsisdn(context)
            if (SessionHelper.isLoggedIn(context) && !TextUtils.isEmpty(msisdn)) {
                val tag = store.buildKey(this, "SUB_LOW_VOLUME_GET")
                val callback = createLowVolumeCallback(context, tag)

                val observableResponse = ElraliaApiService.getInstance().getLowVolume(msisdn)
                store.enqueue(observableResponse, callback, bypass)
            }
        }
    }

    /**
     * Checks whether the user has a paused tariff and shows the user a popup with a CTA
     *
     * @param context Application context
     * @param bypass  Passed on to the API store when subscribing
     */
    fun checkPausedTariff(context: Context, bypass: Boolean) {
        val next = SecurePrefs.getLong(context, "PAUSED_TARIFF_CHECK_NEXT", 0L)

        if (System.currentTimeMillis() > next) {
            val msisdn = UserDataManager.getInstance().getMsisdn(context)
            if (SessionHelper.isLoggedIn(context) && !TextUtils.isEmpty(msisdn)) {
                val tag = store.buildKey(this, "SUB_PAUSED_TARIFF_GET")
                val callback = createPausedTariffCallback(context, tag)

                val observableResponse = ElraliaApiService.getInstance().getPausedTariffOption(msisdn)
                store.enqueue(observableResponse, callback, bypass)
            }
        }
    }

    /**
     * Creates a new callback for `checkLowBalance`
     *
     * @param tag Subscription tag
     * @return callback
     */
    fun createLowBalanceCallback(context: Context, tag: String?): ApiSubscriber {
        // This manager is passed as the error handler, so HTTP failures come back to onHttpError.
        return LowBalanceCallback(context, tag, this)
    }

    /**
     * Creates a new callback for `checkLowVolume`
     *
     * @param tag Subscription tag
     * @return callback
     */
    fun createLowVolumeCallback(context: Context, tag: String?): ApiSubscriber {
        return LowVolumeCallback(context, tag, this)
    }

    /**
     * Creates a new callback for `checkPausedTariff`
     *
     * @param context Application context
     * @param tag     Subscription tag
     * @return callback
     */
    fun createPausedTariffCallback(context: Context, tag: String?): ApiSubscriber {
        return PausedTariffCallback(context, tag, this)
    }

    fun showLowBalanceOverlay(context: Context, data: LowBalanceData?) {
        // The next-check time is written only when the overlay is shown. A response that is not
        // low balance leaves the old value, so the next call asks the API again.
        if (data != null && data.isLowBalance) {
            val tracker = TrackingManager.getInstance(context)
            tracker!!.trackScreen("status:low credit", "overlay")

            // The cooldown comes in days and is turned into milliseconds (86400000 = 24 * 60 * 60
            // * 1000). A cooldown of 3 gives 259200000 ms. A cooldown of 0 stores the current
            // time, so any later call checks again.
            val cooldown = data.cooldown * 86400000L
            SecurePrefs.putLong(context, "LOW_BALANCE_CHECK_NEXT", System.currentTimeMillis() + cooldown)

            // Need to get translations before creating the bundle
            val headline = context.getString(R.string.dialog_low_credit_headline)
            val copy = context.getString(R.string.dialog_low_credit_copy)
            val button = context.getString(R.string.dialog_low_credit_button_main)

            val wm = WordingManager.getInstance()
            val dialogBundle = DialogBundle()
            dialogBundle.headline = wm.lookup(headline)
            var copyFormatted = wm.lookup(copy)

            // Without a booking date the placeholder stays in the copy as it was looked up.
            if (data.bookingDate != null) {
                // This matches the literal {DATE} in any letter case. Quoting stops the braces
                // from being read as a regex quantifier, so "{date}" is replaced too.
                val pattern = "(?i)" + Pattern.quote("{DATE}")
                val pat = Pattern.compile(pattern)
                copyFormatted = pat.matcher(copyFormatted).replaceAll(UiHelpers.formatDate(data.bookingDate))
            }
            dialogBundle.copy = copyFormatted
            dialogBundle.buttonMain = wm.lookup(button, button)

            DialogManager.showDialog(context, dialogBundle.toBundle(), null)
        }
    }

    fun showLowVolumeOverlay(context: Context, data: LowVolumeData?) {
        // The listener is built even when data is null. The dialog, and so the listener, is used
        // only when isLowVolume is true.
        val listener = LowVolumeDialogListener(data, context)
        if (data != null && data.isLowVolume) {
            val cooldown = data.cooldown * 86400000L
            SecurePrefs.putLong(context, "LOW_VOLUME_CHECK_NEXT", System.currentTimeMillis() + cooldown)

            // Need to get translations before creating the bundle
            val headline = context.getString(R.string.dialog_low_volume_headline)
            val copy = context.getString(R.string.dialog_low_volume_copy)
            val btn_negative = context.getString(R.string.dialog_low_volume_button_secondary)
            val btn_positive = context.getString(R.string.dialog_low_volume_button_cta)

            val wm = WordingManager.getInstance()
            val dialogBundle = DialogBundle()
            dialogBundle.headline = wm.lookup(headline, headline)
            dialogBundle.copy = wm.lookup(copy, copy)
            dialogBundle.buttonMain = wm.lookup(btn_positive)
            dialogBundle.buttonSecondary = wm.lookup(btn_negative)

            DialogManager.showDialog(context, dialogBundle.toBundle(), listener)
        }
    }

    /**
     * Creates a dialog to inform the user that he has a paused tariff and shows a button that
     * takes the user to the tariff page.
     *
     * @param context Application context
     * @param data    Data model
     */
    fun showPausedTariffOverlay(context: Context, data: TariffPausedData?) {
        if (data != null && data.isPaused) {
            TrackingManager.getInstance(context).trackScreen("status:paused tariff options", "overlay")

            val cooldown = data.cooldown * 86400000L
            SecurePrefs.putLong(context, "PAUSED_TARIFF_CHECK_NEXT", System.currentTimeMillis() + cooldown)

            // Need to get translations before creating the bundle
            val headline = context.getString(R.string.dialog_paused_tariff_headline)
            val copy = context.getString(R.string.dialog_paused_tariff_copy)
            val button = context.getString(R.string.dialog_paused_tariff_button_main)

            val wm = WordingManager.getInstance()
            val dialogBundle = DialogBundle()
            dialogBundle.headline = wm.lookup(headline, headline)
            dialogBundle.copy = wm.lookup(copy, copy)
            dialogBundle.buttonMain = wm.lookup(button)

            DialogManager.showDialog(context, dialogBundle.toBundle(), null)
        }
    }

    /**
     * Invoked when a request fails with an HTTP error
     *
     * @param context      Application Context
     * @param responseCode Response code
     * @param requestData  Request metadata data
     * @param errorTag     Subscription tag of the failed request
     * @param showError    Whether an error should be shown
     */
    override fun onHttpError(context: Context, responseCode: Int, requestData: RequestData?, errorTag: String?, showError: Boolean) {
        // Only 401 is handled. Every other error code ends here and shows nothing, whatever
        // showError says.
        if (401 == responseCode) {
            // After the session refresh, the failed check is repeated with the refresh flag set to
            // true.
            val dispatcher = Runnable { dispatchAction(errorTag, this@ElraliaNotificationManager, context) }
            // Refresh the session, then rerun the failed check
            AccountManager.getInstance().refreshSession(context, dispatcher)
        }
    }

    /**
     * Callback to receive checkLowBalance response
     */
    class LowBalanceCallback(private val appContext: Context, tag: String?, private val manager: ElraliaNotificationManager) : ApiSubscriber(appContext, tag!!, null) {
        override fun onNext(next: Any?) {
            val result = next as Result<LowBalanceData>?
            // The base class sees every result first, before the response code is inspected.
            super.onNext(result)

            if (result != null) {
                val httpResponse = result.response()
                // A Result with no response, such as a transport failure, is dropped without an
                // overlay or a retry.
                if (httpResponse != null) {
                    val code = httpResponse.code()
                    // A success code with a null body reaches showLowBalanceOverlay, which then
                    // does nothing.
                    if (ResponseCacheHelper.isSuccessCode(code)) {
                        manager.showLowBalanceOverlay(appContext, httpResponse.body())
                    } else {
                        val requestData = JsonHelper.parseRequestData(result)
                        manager.onHttpError(appContext, code, requestData, "SUB_LOW_BALANCE_GET", true)
                    }
                }
            }
        }
    }

    /**
     * Callback to receive checkLowVolume response
     */
    class LowVolumeCallback(private val appContext: Context, tag: String?, private val manager: ElraliaNotificationManager) : ApiSubscriber(appContext, tag!!, null) {

        override fun onNext(next: Any?) {
            val result = next as Result<LowVolumeData>?
            super.onNext(result)

            if (result != null) {
                val httpResponse = result.response()
                if (httpResponse != null) {
                    val code = httpResponse.code()
                    if (ResponseCacheHelper.isSuccessCode(code)) {
                        manager.showLowVolumeOverlay(appContext, httpResponse.body())
                    } else {
                        val requestData = JsonHelper.parseRequestData(result)
                        manager.onHttpError(appContext, code, requestData, "SUB_LOW_VOLUME_GET", true)
                    }
                }
            }
        }
    }

    /**
     * Listener for the low volume dialog, opens the tariff details
     */
    private class LowVolumeDialogListener(private val data: LowVolumeData?, private val context: Context) : DialogManager.OnDialogButtonClickListener {
        override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {}

        override fun onButtonClick(activity: Activity, text: String?, button: View) {
            // The secondary button closes the dialog with no action here. The call-to-action
            // main button opens the tariff details.
            if (R.id.dialog_btn_second != button.id) {
                val bundle = Bundle()
                // If data is null the tariff id is stored as null.
                bundle.putString("TARIFF_ID", data?.tariffOptionId)
                bundle.putInt("TYPE", 63)
                NavigationManager.openFragment(context, TariffDetailFragment::class.java, bundle, -1)
            }
        }
    }

    /**
     * Callback to receive checkPausedTariff response
     */
    private class PausedTariffCallback(private val appContext: Context, tag: String?, private val manager: ElraliaNotificationManager) : ApiSubscriber(appContext, tag!!, null) {
        override fun onNext(next: Any?) {
            val result = next as Result<TariffPausedData>?
            super.onNext(result)

            if (result != null) {
                val httpResponse = result.response()
                if (httpResponse != null) {
                    val code = httpResponse.code()
                    if (ResponseCacheHelper.isSuccessCode(code)) {
                        manager.showPausedTariffOverlay(appContext, httpResponse.body())
                    } else {
                        val requestData = JsonHelper.parseRequestData(result)
                        manager.onHttpError(appContext, code, requestData, "SUB_PAUSED_TARIFF_GET", true)
                    }
                }
            }
        }
    }

    companion object {
        private var instance: ElraliaNotificationManager? = null

        /**
         * Gets singleton
         *
         * @return ElraliaNotificationManager instance
         */
        @Synchronized
        fun getInstance(): ElraliaNotificationManager {
            if (instance == null) {
                instance = ElraliaNotificationManager()
            }
            return instance as ElraliaNotificationManager
        }

        /**
         * Reruns the check that belongs to the given subscription tag
         */
        private fun dispatchAction(subId: String?, manager: ElraliaNotificationManager, context: Context) {
            // The tag must equal one of the literals that the callbacks pass to onHttpError, not
            // the key from buildKey. Any other tag, or null, reruns nothing.
            when (subId) {
                "SUB_PAUSED_TARIFF_GET" -> manager.checkPausedTariff(context, true)
                "SUB_LOW_BALANCE_GET" -> manager.checkLowBalance(context, true)
                "SUB_LOW_VOLUME_GET" -> manager.checkLowVolume(context, true)
            }
        }
    }
}
