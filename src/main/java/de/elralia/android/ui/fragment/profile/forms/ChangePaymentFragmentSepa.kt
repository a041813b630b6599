/*
 * Lets a user enter an IBAN and accept an agreement, then sends the owner and IBAN as a JSON body
 * to the SEPA payment endpoint through ApiManager. saveDirectDebit validates the form, shows an
 * overlay and enqueues the request with a SaveDirectDebitCallback. That callback closes the screen
 * on success and routes failures into onHttpError. onHttpError retries once after a session
 * refresh on 401, and otherwise maps server errors onto the IBAN field, the checkbox or a generic
 * handler. The steps share the bound views, the menu, the owner name and the reload and saved
 * flags.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.google.gson.JsonObject
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import app.service.ElraliaApiService

class ChangePaymentFragmentSepa :
    FormFragment(),
    MenuProvider,
    ApiSubscriber.ErrorHandler {

    /**
     * View references are filled by bindViews from the inflated layout. Until then they stay null,
     * and every use goes through a safe call.
     */
    private var ibanInput: CustomEditText? = null
    private var ibanField: CustomFormField? = null
    private var titleView: CustomTextView? = null
    private var agreementCheckbox: CustomCheckbox? = null
    /**
     * Set in configureMenu and passed to showOverlayAndHideMenu and hideOverlayAndShowMenu around
     * each request.
     */
    private var menu: Menu? = null
    /**
     * Assigned in onCreateView. While it is null, saveDirectDebit builds the request body but
     * never enqueues it.
     */
    private var requestExecutor: ApiManager? = null
    /**
     * Set to true only after a successful save, which makes hasPendingChanges return false.
     */
    private var dataChanged = false
    /**
     * Holds the customer's display name, or an empty string when there is no customer. It is sent
     * as the owner property of the request.
     */
    private var owner: String? = null
    /**
     * Records whether the current request is already a retry, so onHttpError refreshes the session
     * at most once per save.
     */
    private var isReloadRequest = false

    /**
     * Clears errors from a previous attempt, so only the current validation or server response is
     * shown.
     */
    private fun resetErrors() {
        ibanField?.clearError()
        agreementCheckbox?.setError(false)
    }

    /**
     * The key identifies this request inside ApiManager. The fragment is also passed as the
     * subscriber's error handler.
     */
    private fun createSaveCallback(key: String): ApiSubscriber {
        return SaveDirectDebitCallback(key, this, requireContext())
    }

    private fun hasPendingChanges(): Boolean {
        val payment = UserDataManager.getInstance().payment
        // Only unsaved edits on existing payment data count as pending.
        val canChange = !dataChanged && payment != null
        // A field holding only "DE" counts as unfilled, just like a blank one.
        val inputFilled = ibanInput?.text.toString() != "" &&
            ibanInput?.text.toString() != "DE"
        val agreementChecked = agreementCheckbox?.isChecked() == true
        return canChange && (inputFilled || agreementChecked)
    }

    /**
     * Shows a message on the matching view when an error type and a known field name are both
     * given; each handled branch returns early. A null type, an unknown field or a missing view
     * falls through to ResponseCacheHelper.handleError with the full error data.
     */
    private fun showFieldError(
        fieldName: String?,
        errorType: String?,
        errorData: RequestData?,
        trackError: Boolean
    ) {
        if (errorType != null) {
            when (fieldName) {
                "iban" -> ibanField?.let {
                    // The message comes from UiHelpers.getErrorMessage using a prefix plus the
                    // error type, for example "view_payment-edit-sepa_iban_" with "value_missing"
                    // for a blank IBAN.
                    it.setError(
                        UiHelpers.getErrorMessage("view_payment-edit-sepa_iban_", errorType, context, trackError)
                    )
                    return
                }

                "agreement" -> agreementCheckbox?.let {
                    it.setError(
                        UiHelpers.getErrorMessage("view_payment-edit-sepa_agreement_", errorType, context, trackError)
                    )
                    return
                }
            }
        }
        ResponseCacheHelper.handleError(context, errorData, trackError)
    }

    /**
     * Without per-field errors, the whole response goes to the generic handler once. Otherwise
     * each entry goes through showFieldError, so every entry with an unknown field calls the
     * generic handler separately.
     */
    private fun showFormErrors(errorData: RequestData?, trackError: Boolean) {
        val errors = errorData?.error?.formFieldErrors
        if (errors.isNullOrEmpty()) {
            ResponseCacheHelper.handleError(context, errorData, trackError)
            return
        }
        for (error in errors) {
            showFieldError(error.field, error.type, errorData, trackError)
        }
    }

    /**
     * reload marks a retry after a session refresh. It is stored for onHttpError and passed to
     * ApiManager.enqueue.
     */
    private fun saveDirectDebit(reload: Boolean) {
        resetErrors()
        isReloadRequest = reload
        val msisdn = UserDataManager.getInstance().getMsisdn(context)
        val isAgreed = agreementCheckbox?.isChecked() == true
        var hasErrors = false

        // A missing agreement is flagged but does not skip the IBAN check below, so both errors
        // can show at once.
        if (!isAgreed) {
            showFieldError("agreement", "value_mismatch", null, true)
            hasErrors = true
        }

        // A blank IBAN returns immediately, so no request is sent even when the agreement is
        // checked.
        if (ibanInput?.text != null && TextUtils.isEmpty(ibanInput?.text.toString())) {
            showFieldError("iban", "value_missing", null, true)
            return
        }

        if (!hasErrors) {
            var iban = ibanInput?.text.toString()
            if (!TextUtils.isEmpty(iban)) {
                // Spaces are stripped, so "DE12 3456" is sent as "DE123456".
                iban = iban.replace(" ", "")
            }

            val builder = JsonObject().apply {
                addProperty("owner", owner)
                addProperty("iban", iban)
            }

            // The overlay goes up before the request; handleResult and onHttpError both call
            // hideOverlayAndShowMenu later.
            showOverlayAndHideMenu(menu)
            context?.let {
                TrackingManager.getInstance(it).trackJourneyStart("save direct debit details", null)
            }

            // Nothing is enqueued when the observable, the ApiManager or the built key is missing.
            val resultObservable = ElraliaApiService.getInstance().setPaymentDataSepa(msisdn, builder)
            val manager = requestExecutor
            if (resultObservable != null && manager != null) {
                val key = manager.buildKey(this, "SUB_PAYMENT_DATA_CHANGE_SEPA")
                if (key != null) {
                    val subscriber = createSaveCallback(key)
                    if (subscriber != null) {
                        requestExecutor?.enqueue(resultObservable, subscriber, reload)
                    }
                }
            }
        }
    }

    /**
     * If there are unsaved edits and back is not yet suppressed, the flag stays false and the base
     * class gets a dialog listener. Otherwise back is suppressed and dispatched at once. In the
     * listener, id 2131362171 suppresses back and leaves, and id 2131362173 saves with reload
     * false.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        if (hasPendingChanges() && !suppressBackPress) {
            suppressBackPress = false
        } else {
            suppressBackPress = true
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        return super.isBackPressHandledInsideFragment(
            object : DialogManager.OnDialogButtonClickListener {
                override fun onInputSubmit(activity: Activity, dv: Dialog, s: String) {
                    // no-op
                }

                override fun onButtonClick(activity: Activity, s: String?, clicked: View) {
                    when (clicked.id) {
                        2131362171 -> {
                            suppressBackPress = true
                            (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                        }

                        2131362173 -> {
                            saveDirectDebit(false)
                        }
                    }
                }
            }
        )
    }

    /**
     * Must run before the form is used, because the view fields stay null until here. A null
     * content view leaves them unset.
     */
    fun bindViews(contentView: View?) {
        if (contentView == null) {
            return
        }

        ibanInput = contentView.findViewById(R.id.directDebitSepaIban)
        ibanField = contentView.findViewById(R.id.directDebitSepaIbanField)
        titleView = contentView.findViewById(R.id.directDebitSepaTitle)
        agreementCheckbox = contentView.findViewById(R.id.directDebitSepaCheckbox)

        ibanInput?.let { WordingManager.getInstance().addTextWatcher(it) }

        val wording = WordingManager.getInstance()
            .lookup(getString(R.string.masks_sepa_detail_authorization))

        if (UserDataManager.getInstance().customer != null) {
            owner = UserDataManager.getInstance().getDisplayName()
        } else {
            owner = ""
        }

        // With no customer, owner is empty and the title ends in ": ".
        titleView?.setText("$wording: $owner")
    }

    /**
     * Keeps the menu for the overlay helpers. It then sets the save item's custom action label
     * from the master_save wording, falling back to the same resource string.
     */
    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        this.menu = menu
        val menuCount = menu.size()
        for (index in 0 until menuCount) {
            val item = menu.getItem(index)
            if (item.itemId == R.id.menu_save_form) {
                val actionView = item.actionView
                if (actionView != null) {
                    val labelView = actionView.findViewById<TextView>(R.id.action_custom_title)
                    labelView.text = WordingManager.getInstance().lookup(
                        getString(R.string.master_save),
                        getString(R.string.master_save)
                    )
                }
            }
        }
    }

    /**
     * Inflates the menu resource held in toolbarMode, then configures it.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context?.let {
            TrackingManager.getInstance(it).trackScreen("account:payment details:direct debit", "overlay")
        }

        // screenId is read from the SUB_CONTENT argument. Without arguments it keeps its inherited
        // value.
        requestExecutor = ApiManager.getInstance()
        arguments?.let { screenId = it.getInt("SUB_CONTENT") }

        val contentView = inflater.inflate(R.layout.view_payment_edit_sepa, container, false)
        bindViews(contentView)
        return contentView
    }

    /**
     * Home runs the same unsaved-changes check as the back key, and save starts a first attempt
     * with reload false. Other items return false.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        var handled = false
        when (menuItem.itemId) {
            android.R.id.home -> {
                if (activity != null && isAdded) {
                    hideKeyboard()
                    isBackPressHandledInsideFragment()
                }
                handled = true
            }

            R.id.menu_save_form -> {
                saveDirectDebit(false)
                handled = true
            }
        }
        return handled
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is registered against the view lifecycle at the RESUMED state.
        val menuHost: MenuHost = requireActivity()
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * This fragment is the ApiSubscriber error handler, and SaveDirectDebitCallback also calls
     * this method for non-success codes. A first 401 refreshes the session and, for the SEPA key,
     * repeats the save with reload true. A 401 on that retry, or any other code, is shown as form
     * errors.
     */
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        hideOverlayAndShowMenu(menu)
        if (errorCode == 401 && !isReloadRequest) {
            AccountManager.getInstance().refreshSession(
                this.context,
                Runnable {
                    // The retry runs only for this key, which SaveDirectDebitCallback passes as a
                    // literal.
                    if (key == "SUB_PAYMENT_DATA_CHANGE_SEPA") {
                        saveDirectDebit(true)
                    }
                }
            )
        } else {
            showFormErrors(errorData, trackError)
        }
    }

    /**
     * Handles the result of one save request. It works through the fragment's menu, flags,
     * getString and activity, so the fragment must still be attached when the result arrives.
     */
    internal class SaveDirectDebitCallback(
        s: String,
        private val fragment: ChangePaymentFragmentSepa,
        context: Context
    ) : ApiSubscriber(context, s, fragment) {
        /**
         * Casts each emitted value to a retrofit Result and hands it to handleResult.
         */
        override fun onNext(response: Any?) {
            handleResult(response as Result<*>?)
        }

        fun handleResult(result: Result<*>?) {
            // The base handling runs first, then the overlay is removed, even when the result
            // carries no HTTP response.
            super.onNext(result)
            fragment.hideOverlayAndShowMenu(fragment.menu)
            if (result?.response() == null) {
                return
            }

            val statusCode = result.response()?.code() ?: 400
            val trackingValues = HashMap<String, String>()

            // On success, the message title depends on whether payment data existed before (edit)
            // or not (new). dataChanged and suppressBackPress are set before the back dispatch, so
            // leaving skips the unsaved-changes prompt.
            if (ResponseCacheHelper.isSuccessCode(statusCode)) {
                TrackingManager.getInstance(context).trackJourneyFinish("save direct debit details", trackingValues)
                val defaultTitle =
                    if (UserDataManager.getInstance().payment == null) {
                        R.string.transfer_new_direct_debit
                    } else {
                        R.string.transfer_edit_direct_debit
                    }
                val titleText = fragment.getString(defaultTitle)
                val wordingTitle = WordingManager.getInstance().lookup(titleText, titleText)
                fragment.finishWithMessage(fragment.activity, wordingTitle, null)
                fragment.dataChanged = true
                AppRatingManager.getInstance().onActivityResumed(fragment.activity)
                fragment.suppressBackPress = true
                fragment.activity?.onBackPressedDispatcher?.onBackPressed()
            } else {
                // A failure is tracked with its status code and parsed message, then passed to
                // onHttpError with tracking off. For example, a 401 here starts the session
                // refresh and retry.
                trackingValues["O.Errorcode"] = statusCode.toString()
                trackingValues["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                TrackingManager.getInstance(context).trackJourneyError("save direct debit details", trackingValues)
                fragment.onHttpError(context, statusCode, JsonHelper.parseRequestData(result), "SUB_PAYMENT_DATA_CHANGE_SEPA", false)
            }
        }
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(args: Bundle?): ChangePaymentFragmentSepa {
            val fragment = ChangePaymentFragmentSepa()
            fragment.arguments = args
            return fragment
        }
    }
}
