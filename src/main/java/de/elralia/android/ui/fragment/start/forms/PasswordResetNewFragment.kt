/*
 * Runs the second step of a password reset, where the user picks and confirms a new password that
 * is then sent to the server. bindViews wires the two inputs and the rule text, and
 * loadValidationRules fetches a password regex into passwordPattern. submitNewPassword checks for
 * empty or unequal inputs, runs validatePasswords, then enqueues the request through the
 * ApiManager obtained in onCreate. A success logs the user in with the new password. Local and
 * server errors go through handleError, which either marks single fields or shows a general
 * message. A date picker callback also writes two formatted date strings into UserDataManager.
 */
package de.elralia.android.ui.fragment.start.forms

import app.service.ElraliaApiService
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import app.image.JsonHelper
import listener.DateSelectionListener as DateSetListener

import de.elralia.android.R
import de.elralia.android.model.apimodel.FormFieldError
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.RuleData
import de.elralia.android.model.apimodel.RulesData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomTextView

import java.util.Locale
import java.util.regex.Pattern

import retrofit2.adapter.rxjava.Result

/**
 * Open class whose empty hooks onInputChanged, onSubmitStarted and onRequestDone let subclasses
 * react to edits, to a submit starting and to its response.
 */
open class PasswordResetNewFragment : FormFragment(), DateSetListener, ApiSubscriber.ErrorHandler {
    var newPasswordInput: CustomEditText? = null
        private set
    var confirmPasswordInput: CustomEditText? = null
        private set

    var newPasswordField: CustomFormField? = null
        private set
    var confirmPasswordField: CustomFormField? = null
        private set
    var tokenField: CustomFormField? = null


    var infoView: CustomTextView? = null
        private set

    /**
     * Stays null until the validation rules response supplies a regex. While it is null, only
     * emptiness and equality of the two inputs are checked.
     */
    var passwordPattern: Pattern? = null
    var dateView: TextView? = null

    /**
     * Set in onCreate. If it is null, both the submit and the rules request are skipped without
     * any error shown.
     */
    private var requestHandler: ApiManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestHandler = ApiManager.getInstance()
    }

    /**
     * Runs when the new-password input loses focus. Matcher.find accepts a match anywhere in the
     * text, so an unanchored pattern such as [0-9] accepts "abc1". A failed check shows the
     * pattern message on the password field, and a passing one clears that field's error.
     */
    private fun onNewPasswordFocusChanged(view: View?, hasFocus: Boolean) {
        if (!hasFocus && this.passwordPattern != null) {
            val password = newPasswordInput?.editableText.toString()
            val matcher = passwordPattern?.matcher(password)

            if (matcher != null && !matcher.find()) {
                handleError(null, "password", "password_pattern_mismatch", true)
            } else {
                newPasswordField?.clearError()
            }
        }
    }

    /**
     * Returns true when it has shown an error, and the caller submits only on false. If either
     * string is empty it returns false without checking anything, which is why submitNewPassword
     * handles empty inputs first.
     */
    private fun validatePasswords(newPassword: String, repeatPassword: String): Boolean {
        var errorBlocking = false
        if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(repeatPassword)) {
            if (newPassword != repeatPassword) {
                handleError(null, "password_confirm", "password_mismatch", true)
                errorBlocking = true
            } else if (this.passwordPattern != null) {
                val matcher = passwordPattern?.matcher(newPassword)
                if (matcher != null && !matcher.find()) {
                    handleError(null, "password", "password_pattern_mismatch", true)
                    errorBlocking = true
                }
            }
        }

        return errorBlocking
    }

    private fun clearFieldErrors() {
        newPasswordField?.clearError()
        confirmPasswordField?.clearError()
    }

    /**
     * Writes the picked date twice. For dayOfMonth 5, monthOfYear 0 and year Y, dateView shows
     * "05.01.Y" and that text goes to customerNumber, while contractNumber becomes "Y-01-05". The
     * +1 turns a zero-based month into a calendar month.
     */
    override fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The callback can arrive after the fragment is detached, so views and the session are
        // only touched while it is added.
        if(isAdded) {
            if (dateView != null) {
                dateView?.text =
                        String.format(Locale.US, "%1\$02d.%2\$02d.%3\$d", dayOfMonth, monthOfYear + 1, year)
            }
            // Reads the text back from dateView, so with no dateView the stored value is the
            // string "null".
            UserDataManager.getInstance().customerNumber = dateView?.text.toString()
            UserDataManager.getInstance().contractNumber = String.format(Locale.US, "%1\$02d-%2\$02d-%3\$02d", year, monthOfYear + 1, dayOfMonth)

            onInputChanged()
        }
    }

    open fun onInputChanged() {}

    /**
     * Order matters here: old field errors are cleared first, then the empty and equality checks
     * run, and the regex check comes last.
     */
    fun submitNewPassword() {
        clearFieldErrors()
        val password = newPasswordInput?.editableText.toString()
        val repeatPassword = confirmPasswordInput?.editableText.toString()
        // These checks run while no pattern is loaded or when either field is empty, because
        // validatePasswords skips its checks when either field is empty.
        if (passwordPattern == null || TextUtils.isEmpty(password) || TextUtils.isEmpty(repeatPassword)) {
            // If both inputs are empty they are equal, so only the two value_missing errors are
            // shown. If just one is empty, the inequality check also runs and sets bad_input on
            // the confirm field after its value_missing message.
            var errorBlocking = false
            if (TextUtils.isEmpty(password)) {
                handleError(null, "password", "value_missing", true)
                errorBlocking = true
            }
            if (TextUtils.isEmpty(repeatPassword)) {
                handleError(null, "password_confirm", "value_missing", true)
                errorBlocking = true
            }
            if (password != repeatPassword) {
                handleError(null, "password_confirm", "bad_input", true)
                return
            }
            if (errorBlocking) {
                return
            }
        }
        // Submission starts only when validatePasswords reported no blocking error.
        if (!validatePasswords(password, repeatPassword)) {
            onSubmitStarted()
            val appSession = UserDataManager.getInstance()
            val contractId = appSession.contractId
            // The contractNumber string built in onDateSet is passed as the customerNumber
            // argument of the reset call.
            val customerNumber = appSession.contractNumber
            val call = ElraliaApiService.getInstance().setPasswordResetCode(contractId, password, customerNumber)
            if (requestHandler != null) {
                // The key, built from this fragment and the request tag, identifies the subscriber
                // for ApiManager.
                val key = requestHandler!!.buildKey(this, "SUB_PW_RESET_NEW")
                requestHandler!!.enqueue(call, createSubmitCallback(key), false)
            }
        }
    }

    open fun onSubmitStarted() {

    }

    open fun onRequestDone() {

    }

    /**
     * Callback for the reset request. onRequestDone fires before the response is inspected. A
     * success code triggers a login, another status is parsed into error data for onHttpError with
     * that code, and a Result without a response is parsed the same way and reported with code 0.
     */
    fun createSubmitCallback(key: String): ApiSubscriber {

        return object : ApiSubscriber(requireContext(), key, this) {
            public override fun onNext(data: Any?) {
                val response = data as Result<*>?
                super.onNext(response)
                onRequestDone()
                if (response?.response() != null) {

                    val code = if (response.response() != null) response.response()!!.code() else -1
                    if (ResponseCacheHelper.isSuccessCode(code)) {
                        // The login uses the stored msisdn together with the password still held
                        // in the input, because the response body is not read here.
                        val msisdn = UserDataManager.getInstance().getMsisdn(context)

                        val password = newPasswordInput?.editableText.toString()
                        hideKeyboard()
                        val am = AccountManager.getInstance()
                        am.loginWithCredentials(requireActivity(), msisdn, password, null,  true, true, true)

                    } else {
                        val errorData = JsonHelper.parseRequestData(response)
                        if (errorData != null) {
                            this@PasswordResetNewFragment.onHttpError(context, code, errorData, "SUB_PW_RESET_NEW", true)
                        }
                    }
                } else {
                    val error = JsonHelper.parseRequestData(response)
                    if (error != null) {
                        this@PasswordResetNewFragment.onHttpError(requireContext(), 0, error, "SUB_PW_RESET_NEW", true)
                    }
                }
            }
        }
    }


    /**
     * The API base comes from the system property elralia.api.origin, falling back to the built-in
     * origin, and "api/v3/" is appended. The same callback object is given to the service call and
     * to ApiManager.
     */
    fun loadValidationRules() {
        val callback = createValidationRulesCallback()
        val call = ElraliaApiService.getInstance().getValidationRules((System.getProperty("elralia.api.origin") ?: "https://www.carrier.example/") + "api/v3/", callback)

        if (requestHandler != null) {
            requestHandler!!.enqueue(call, callback, false)
        }
    }


    fun createValidationRulesCallback(): ApiSubscriber {
        return object : ApiSubscriber(requireContext(), "SUB_VALIDATION_RULES", this) {
            public override fun onNext(response: Any?) {
                val result = response as Result<*>?
                super.onNext(result)
                // Only an HTTP 200 with a RulesData body is used. Any other response leaves
                // passwordPattern unchanged after the base class has handled it.
                if (result?.response() != null && result.response()?.code() != null && result.response()!!.code() == 200) {
                    val data = result.response()!!.body() as RulesData?
                    if (null != data) {
                        val rules: ArrayList<RuleData>? = data.rules
                        if (rules != null) {
                            for (ruleData in rules) {
                                // Rule ids and constraint types are compared in lower case, so
                                // "Password" and "REGEX" also match. The first regex constraint of
                                // the first password rule sets both the pattern and the info text
                                // shown to the user.
                                if (ruleData.id.lowercase(Locale.getDefault()) == "password") {
                                    val constraints = ruleData.constraints
                                    for (constraintData in constraints) {
                                        if (constraintData.type.lowercase(Locale.getDefault()) == "regex") {
                                            passwordPattern = Pattern.compile(constraintData.pattern)
                                            infoView?.setFormattedText(constraintData.message)
                                            return
                                        }
                                    }
                                    // only the first password rule is considered
                                    return
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Must run with the fragment's content view before any submit, since every check and error
     * display works on the views found here. Edits to either input trigger onInputChanged.
     */
    fun bindViews(contentView: View) {
        infoView = contentView.findViewById(R.id.password_rule_text)
        newPasswordField = contentView.findViewById(R.id.editor_new_password_view)
        newPasswordInput = contentView.findViewById(R.id.standard_password_new)
        newPasswordInput?.clearFocus()

        newPasswordInput?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(editable: Editable) {
                onInputChanged()
            }

        })
        newPasswordInput?.setOnFocusChangeListener{ v: View?, hasFocus: Boolean -> this@PasswordResetNewFragment.onNewPasswordFocusChanged(v, hasFocus) }
        confirmPasswordField = contentView.findViewById(R.id.editor_confirm_new_password_view)
        confirmPasswordInput = contentView.findViewById(R.id.standard_password_confirm)
        confirmPasswordInput?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                onInputChanged()
            }

        })
    }


    /**
     * Server errors end the request state first and then reach handleError without a field, so the
     * field errors carried in the response decide the outcome.
     */
    override fun onHttpError(context: Context, errorCode: Int, data: RequestData?, key: String?, trackError: Boolean) {
        onRequestDone()
        handleError(data, null, null, trackError)
    }


    /**
     * Works in two modes. With response data, each form field error in it is shown on its field.
     * Without data, the given field and error type are shown directly.
     */
    fun handleError(data: RequestData?, field: String?, error_type:String?, trackError: Boolean){
        var fieldErrors: List<FormFieldError>? = null
        if (data != null) {
            fieldErrors = data.error?.formFieldErrors
            if (fieldErrors != null) {
                for (fieldError in fieldErrors) {
                    showFieldError(fieldError.field, fieldError.type, data, trackError)
                }
            }
        } else {
            showFieldError(field, error_type, null, trackError)
        }

        // The general message appears only when no field was named and the response carried no
        // field errors. Local checks, which always name a field, therefore never produce it.
        if (field.isNullOrEmpty() && (fieldErrors == null || fieldErrors.isEmpty())) {
            val message = ResponseCacheHelper.getErrorMessage(context, data);
            showErrorMessage(activity, message, trackError)
        }
    }


    /**
     * Maps a field name to its form field and message-key prefix, and a null type becomes an empty
     * string. Unknown field names go to the general ResponseCacheHelper error handling with the
     * response data.
     */
    private fun showFieldError(field: String?, type: String?, data: RequestData?, trackError: Boolean) {
        when (field) {
            "password" -> {
                newPasswordField?.setError(UiHelpers.getErrorMessage("view_password-lost-new_new_", type ?: "", context, trackError))
                return
            }
            "password_confirm" -> {
                confirmPasswordField?.setError(UiHelpers.getErrorMessage("view_password-lost-new_confirm_", type ?: "", context, trackError))
                return
            }
            "token" -> {
                tokenField?.setError(UiHelpers.getErrorMessage("view_password-lost-sms_sms-code_", type ?: "", context, trackError))
                return
            }
            else -> {
                ResponseCacheHelper.handleError(context, data, trackError)
            }
        }
    }


    companion object
}
