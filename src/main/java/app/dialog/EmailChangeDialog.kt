/*
 * Shows a form for changing the customer's email address in a queued ElraliaDialog and sends the
 * new address through ElraliaApiService via ApiManager. show() must run first, since it creates
 * the lateinit dialog and wires the views the other methods use. Saving disables the form, then
 * changeEmail enqueues the request and EmailChangeSubscriber handles the response. A code below
 * 400 tracks success, calls refreshCustomerData and dismisses; other codes are tracked and passed
 * to onHttpError. That method answers a 401 by refreshing the session and resending, and any other
 * code by re-enabling the form and showing errors.
 */
package app.dialog

import app.service.ElraliaApiService
import de.elralia.android.model.singleton.DialogManager
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import app.function.NoArgFunction
import app.image.JsonHelper
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import retrofit2.adapter.rxjava.Result
import de.elralia.android.ui.view.ElraliaDialog
import java.net.HttpURLConnection
import java.util.HashMap

/**
 * Implements ApiSubscriber.ErrorHandler so the subscriber can hand HTTP errors back here;
 * isNewSession is only forwarded to DialogManager.addDialogToQueue.
 */
class EmailChangeDialog(private val context: Context, val isNewSession: Boolean, private val oldEmailAddress: String, val refreshCustomerData: NoArgFunction) : ApiSubscriber.ErrorHandler {

    lateinit var dialog : ElraliaDialog
    var emailField: CustomEditText? = null
    var formField: CustomFormField? = null
    var submitView: TextView? = null
    var progressView: ProgressBar? = null
    var cancelButton: CustomTextButton? = null
    /**
     * Cleared when a non-401 error comes back.
     */
    var saving = false

    @Suppress("UNUSED_PARAMETER")
    fun onCancelClicked(v: View?) {
        dialog.dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onSaveClicked(v: View?) {
        // Passing false disables the email field and swaps the submit button for the spinner
        // before the request is sent.
        setLoading(false)
        changeEmail(true)
    }

    /**
     * An "email" field error is shown on the form field, with a message that UiHelpers finds from
     * the "view_address-edit_email_" prefix and the error type. An error for any other field goes
     * to the generic ResponseCacheHelper handling.
     */
    private fun showFieldError(fieldName: String?, errorType: String?, data: RequestData?, internetError: Boolean) {
        if ("email" == fieldName) {
            formField?.setError(UiHelpers.getErrorMessage("view_address-edit_email_", errorType, context, internetError))
        } else {
            ResponseCacheHelper.handleError(context, data, internetError)
        }
    }

    private fun showErrors(data: RequestData?, internetError: Boolean) {
        val formFieldErrors = data?.error?.formFieldErrors

        // Each field error is handled separately, so several non-email errors trigger the generic
        // handler once each; a null or empty list triggers it exactly once.
        if (formFieldErrors != null && formFieldErrors.isNotEmpty()) {
            for (formFieldError in formFieldErrors) {
                showFieldError(formFieldError.field, formFieldError.type, data, internetError)
            }
        } else {
            ResponseCacheHelper.handleError(context, data, internetError)
        }
    }

    /**
     * true enables the email field, shows submit and removes the spinner. false disables the
     * field, hides submit as INVISIBLE (keeping its space) and shows the spinner.
     */
    fun setLoading(loading: Boolean) {
        emailField?.isEnabled = loading
        emailField?.isClickable = loading

        if (loading) {
            submitView?.visibility = View.VISIBLE
            progressView?.visibility = View.GONE
        } else {
            submitView?.visibility = View.INVISIBLE
            progressView?.visibility = View.VISIBLE
        }
    }

    fun show() {
        dialog = ElraliaDialog(context, R.style.TransparentDialog)
        // The dialog is queued before its content is set, and it is shown at the end only if both
        // a window and an owning activity are found.
        DialogManager.addDialogToQueue(dialog, isNewSession)

        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_view_address_edit)
        val window = dialog.window
        if (window != null) {
            val activity = DialogManager.getActivity(window.context)
            if (activity != null) {
                dialog.setOwnerActivity(activity)
                emailField = dialog.findViewById(R.id.dialog_customer_info_email)
                formField = dialog.findViewById<View>(R.id.dialog_customer_info_email_notification) as CustomFormField?
                val oldEmailAddressText = dialog.findViewById<View>(R.id.dialog_customer_info_email_value) as CustomTextView?
                submitView = dialog.findViewById<View>(R.id.dialog_message_button) as TextView?
                cancelButton = dialog.findViewById<View>(R.id.dialog_message_button_close) as CustomTextButton?
                progressView = dialog.findViewById(R.id.dialog_view_address_edit_boacker_progress)

                // Submit is enabled only while the field holds at least one character.
                emailField?.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        submitView?.isEnabled = s.isNotEmpty()
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                })
                oldEmailAddressText?.text = WordingManager.getInstance().getText(context.getString(R.string.view_address_old_value_email)) + " " + oldEmailAddress
                cancelButton?.setArrowText(WordingManager.getInstance().getText(context.getString(R.string.view_address_edit_cancel)))
                submitView?.text = WordingManager.getInstance().getText(context.getString(R.string.view_address_edit_change))

                // DialogManager's dismiss listener is attached before showing, so it runs for
                // cancel, success or any other dismissal.
                dialog.setOnDismissListener(DialogManager.getDialogQueueDismiss())
                cancelButton?.isEnabled = true
                cancelButton?.setOnClickListener { v: View -> onCancelClicked(v) }

                submitView?.setOnClickListener { v: View -> onSaveClicked(v) }

                DialogManager.showQueuedDialog(activity, dialog)
            }
        }
    }

    /**
     * internetError is passed to ApiManager.enqueue; both callers here pass true.
     */
    fun changeEmail(internetError: Boolean) {

        val customer = CustomerData()

        val usm = UserDataManager.getInstance()
        val data = usm.customer
        val userType = usm.getUserType(context)
        // Users of type MMO or in dunning level 2 or 5 send no new address
        if ("MMO" != userType && (data == null || data.dunningLevel != 2 && data.dunningLevel != 5)) {
            // Reached only when the user type is not MMO and either no customer data is loaded or
            // its dunning level is neither 2 nor 5. Otherwise customer.email keeps its
            // CustomerData() default, and that value is sent.
            customer.email = emailField?.text.toString()
        }
        val msisdn = usm.getMsisdn(context)
        val am = ApiManager.getInstance()
        val observable = ElraliaApiService.getInstance().changeCustomerEmail(msisdn, customer.email)
        // The subscriber key is built by ApiManager.buildKey from this dialog and
        // SUBSCRIBER_CHANGE.
        am.enqueue(observable, createRequestListener(am.buildKey(this, SUBSCRIBER_CHANGE)), internetError)
    }

    private fun createRequestListener(key: String): ApiSubscriber {
        return EmailChangeSubscriber(key, context)
    }

    /**
     * A 401 refreshes the session and then calls onChangeResult with the same key, which resends
     * only when that key equals SUBSCRIBER_CHANGE. The form stays disabled meanwhile. Any other
     * code restores the form, clears saving and shows the errors.
     */
    override fun onHttpError(context: Context, errorCode: Int, data: RequestData?, apiSubscriberKey: String?, internetError: Boolean) {
        if (errorCode == 401) {
            val runnable = Runnable { onChangeResult(apiSubscriberKey) }
            AccountManager.getInstance().refreshSession(context, runnable)
        } else {
            setLoading(true)
            saving = false
            showErrors(data, internetError)
        }
    }

    private fun onChangeResult(apiSubscriberKey: String?) {
        if (apiSubscriberKey == SUBSCRIBER_CHANGE) {
            changeEmail(true)
        }
    }

    /**
     * An inner class, so it can reach dialog and refreshCustomerData; it registers this dialog as
     * the ErrorHandler of the base ApiSubscriber.
     */
    inner class EmailChangeSubscriber(key:String, context: Context) : ApiSubscriber(context, key, this@EmailChangeDialog){

        override fun onNext(result: Any?) {
            handleResult(result as Result<*>?)
        }

        fun handleResult(result: Result<*>?) {
            // The base class processes the result first; the rest runs only when the result
            // carries a response.
            super.onNext(result)

            val response = result?.response()
            if (response != null) {
                val trackingParams: HashMap<String, String> = HashMap()
                val retCode = if(response != null) response.code() else HttpURLConnection.HTTP_BAD_REQUEST
                // Any code below 400 counts as success, including 3xx. For example, 204 tracks the
                // finished journey, refreshes customer data and dismisses.
                if (retCode < 400) {
                    TrackingManager.getInstance(context).trackJourneyFinish("save contact details", trackingParams)
                    refreshCustomerData.invoke()
                    dialog.dismiss()
                } else {
                    // For a code such as 422, the code and the message from the parsed request
                    // data are tracked. The parsed data then goes to onHttpError with key
                    // SUBSCRIBER_CHANGE and internetError false, so a 401 arriving here leads to a
                    // resend.
                    trackingParams["O.Errorcode"] = retCode.toString()
                    trackingParams["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                    TrackingManager.getInstance(context).trackJourneyError("save contact details", trackingParams)
                    onHttpError(context, retCode, JsonHelper.parseRequestData(result), SUBSCRIBER_CHANGE, false)
                }
            }
        }
    }

    companion object {

        /**
         * onChangeResult compares keys against this value, so only a matching key triggers a
         * resend.
         */
        const val SUBSCRIBER_CHANGE = "SUB_ADDRESS_CHANGE"
    }
}
