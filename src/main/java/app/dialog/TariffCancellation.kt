/*
 * Shows a dialog that lets the user revoke a pending tariff cancellation, then calls the API and
 * reacts to the result. showDialog takes its texts from createBundle and passes them, with a
 * submit listener, to DialogManager.createLoadingDialog; it then loads contract data into the same
 * dialog. On submit, the listener reads the contract id from the dialog and calls
 * terminateContract, which queues the request with a CancelResultSubscriber. On success the
 * subscriber tracks the journey's finish, clears the cached tariff response and loads the tariff
 * summary with a status text. On error it tracks the error with the available code and message.
 */
package app.dialog

import de.elralia.android.model.singleton.DialogManager
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.Window
import app.image.JsonHelper
import app.service.ElraliaApiService
import de.elralia.android.ui.view.ElraliaDialog
import de.elralia.android.R
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.TariffHelper
import retrofit2.adapter.rxjava.Result

/**
 * Handles tariff cancellation dialog display and logic.
 */
class TariffCancellation(
    val context: Context,
    private val tariffName: String,
    val tariffId: String,
    val callback: DialogManager.ResultListener?
) {


    /**
     * Creates the dialog bundle (texts, buttons, input type).
     */
    private fun createBundle(): Bundle {

        // Each visible text is the WordingManager lookup of a string resource's value, so the
        // resource value serves as the key.
        val headline = WordingManager.getInstance().lookup(
            context.getString(R.string.text_cancel_tariff_cancellation_head)
        )
        var copy = WordingManager.getInstance().lookup(
            context.getString(R.string.text_cancel_tariff_cancellation_copy)
        )
        // String.replace swaps every "{Tarif}" for tariffName, and leaves the copy unchanged if
        // the placeholder is absent.
        copy = copy.replace("{Tarif}", tariffName)
        val buttonSecondary = WordingManager.getInstance().lookup(
            context.getString(R.string.button_cancel_tariff_cancellation)
        )
        val buttonMain = WordingManager.getInstance().lookup(
            context.getString(R.string.button_cancel_tariff_cancellation_execute)
        )

        val bundle = DialogBundle()
        bundle.headline = headline
        bundle.copy = copy
        bundle.buttonMain = buttonMain
        bundle.buttonSecondary = buttonSecondary
        bundle.inputType = InputType.TYPE_CLASS_NUMBER
        return bundle.toBundle()
    }

    /**
     * Creates the API response subscriber.
     */
    private fun createSubscriber(
        context: Context,
        key: String,
        dialog: Dialog
    ): ApiSubscriber {

        // The subscriber keeps this instance so it can read tariffId and callback once the
        // response arrives.
        return CancelResultSubscriber(
            context,
            key,
            this,
            dialog
        )
    }

    /**
     * Displays the tariff cancellation dialog.
     */
    fun showDialog() {

        val dialog = ElraliaDialog(context, R.style.AppTheme_Dialog_Contract)
        // Window features must be requested before a dialog's content is set, so this runs before
        // the dialog is handed to createLoadingDialog below.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = dialog.window

        val bundle = createBundle()
        val dialogListener = object : DialogManager.OnDialogButtonClickListener {

            override fun onInputSubmit(
                activity: Activity?,
                dialog: Dialog,
                input: String
            ) {

                // On submit, the version number view is hidden, the main button is disabled so no
                // second submit starts while the request runs, and the version view is shown.
                val versionNumber =
                    dialog.findViewById<View>(R.id.version_number)
                val mainButton =
                    dialog.findViewById<View>(R.id.button_main)
                val version =
                    dialog.findViewById<View>(R.id.version)

                versionNumber.visibility = View.INVISIBLE

                mainButton?.isEnabled = false

                version?.visibility = View.VISIBLE

                TrackingManager.getInstance(context).trackJourneyStart(
                    "cancel contract termination",
                    null
                )

                // The contract id is read from the tag TariffHelper's contract-data subscriber puts
                // on the dialog's root (mf_layout). The tag must hold a String, or the cast throws.
                val versionNumberValue = dialog.findViewById<View>(R.id.mf_layout).tag as String
                // The contract id is taken from the tag, not from the typed input string.
                terminateContract(dialog, versionNumberValue)
            }

            override fun onButtonClick(
                activity: Activity,
                url: String?,
                view: View
            ) {

                // no interaction needed here
            }
        }

        // Without a window no loading dialog is created and presenter stays null, but contract
        // data is still requested below.
        val presenter = if (window != null) {
            DialogManager.createLoadingDialog(
                context,
                R.layout.dialog_deep_link,
                bundle,
                dialogListener,
                dialog,
                window
            )
        } else {
            null
        }

        // The version field starts disabled; the null check covers a layout that has no such view.
        val versionNumber = dialog.findViewById<View>(R.id.version_number)

        if (versionNumber != null) {
            versionNumber.isEnabled = false
        }

        // Contract data is loaded into the same dialog instance that the submit listener later
        // reads the tag from.
        TariffHelper.loadContractData(
            context,
            dialog,
            callback,
            false
        )
    }

    /**
     * Calls the API to revoke the pending contract termination.
     */
    fun terminateContract(dialog: Dialog, versionNumber: String?) {

        val apiManager = ApiManager.getInstance()
        val msisdn = UserDataManager.getInstance().getMsisdn(context)


        // With an empty msisdn no request is sent, and the dialog simply closes.
        if (!msisdn.isEmpty()) {


            val subscriber = createSubscriber(
                context,
                apiManager.buildKey(Any(), "SUB_CANCEL_TARIFF_CANCELLATION"),
                dialog
            )

            val call = ElraliaApiService.getInstance()
                .cancelTariffCancellation(msisdn, versionNumber)

            // The non-null assertion makes a null call throw a NullPointerException here instead
            // of being queued.
            apiManager.enqueue(call!!, subscriber, false)

        }else{

            dialog.dismiss()

        }

    }


    /**
     * Routes every onNext value to handleResult, which holds the result handling for the
     * revocation request.
     */
    private class CancelResultSubscriber(
        context: Context,
        key: String,
        private val cancellation: TariffCancellation,
        private val dialog: Dialog
    ) : ApiSubscriber(context, key, null) {

        fun handleResult(result: Result<Void>) {
            // The base ApiSubscriber's onNext runs first, before the specific success or error
            // handling.
            super.onNext(result)

            if (!result.isError()) {

                TrackingManager.getInstance(context).trackJourneyFinish(
                    "cancel contract termination", null
                )
                val msisdn = UserDataManager.getInstance().getMsisdn(context)

                // The cache is cleared only when both msisdn and tariffId are non-empty, so a
                // later read under this tariff key does not return the response cached before the
                // revocation.
                if (!TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(cancellation.tariffId)) {

                        val cacheKey =
                            ElraliaApiService.getInstance().buildTariffKey(
                                msisdn,
                                cancellation.tariffId
                            )
                        ResponseCacheHelper.deleteCacheFile(context, cacheKey)
                }


                val status = WordingManager.getInstance().lookup(
                    context.getString(R.string.text_cancel_tariff_cancellation_requested)
                )

                // The summary is loaded into the same dialog, with the requested-status text, and
                // the original callback is passed on.
                TariffHelper.loadTariffSummary(context, dialog, false, cancellation.callback, status)

            } else {

                // For example, a response with code 500 yields O.Errorcode "500" plus
                // O.Errormessage; when there is no response object, only the message is tracked.
                val values = HashMap<String, String>()

                if (result.response() != null) {
                    val response = result.response()
                    values.put("O.Errorcode", response!!.code().toString())
                }

                values.put(
                    "O.Errormessage",
                    ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                )

                TrackingManager.getInstance(context).trackJourneyError(
                        "cancel contract termination", values)

            }
        }


        override fun onNext(result: Any?) {
            // This is an unchecked cast: a value of another type throws ClassCastException, and a
            // null value throws because Result<Void> is non-nullable.
            this.handleResult(result as Result<Void>)
        }
    }
}
