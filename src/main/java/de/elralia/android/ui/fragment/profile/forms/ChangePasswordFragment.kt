/*
 * Lets the user change the account password, blocks copy, cut and share on the three password
 * inputs, and marks the host window secure. On view creation it requests validation rules, and
 * RulesObserver compiles any password regex constraint into passwordPattern and shows its message
 * above the form. Saving runs local checks for empty fields, a mismatched confirmation and the
 * pattern before enqueueing a change-password request through ApiManager. SaveObserver handles the
 * reply: on success it updates the stored biometric credential and closes the activity, and
 * otherwise it hands the code to onHttpError. A 401 refreshes the session and calls savePassword
 * again with isRetry set, while other errors become per-field messages or go to a generic handler.
 */
package de.elralia.android.ui.fragment.profile.forms

import app.service.ElraliaApiService
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import de.elralia.android.ElraliaApplication
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.RulesData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BiometricHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.model.singleton.DialogManager
import java.util.Locale
import java.util.regex.Pattern
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result

/**
 * Each ApiSubscriber receives the fragment as its error handler, and it also serves as the
 * activity's menu provider for the save and home items.
 */
class ChangePasswordFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler {

    private var requestManager: ApiManager? = null
    private var oldPasswordInput: EditText? = null
    private var newPasswordInput: EditText? = null
    private var confirmPasswordInput: EditText? = null
    private var oldPasswordField: CustomFormField? = null
    private var newPasswordField: CustomFormField? = null
    private var confirmPasswordField: CustomFormField? = null
    private var passwordRulesView: CustomTextView? = null
    /**
     * Stays null until RulesObserver finds a password rule with a regex constraint; while it is
     * null, both the focus check and validatePasswords skip the pattern test.
     */
    private var passwordPattern: Pattern? = null
    /**
     * Set to true only after a successful save, so hasInput then reports false and back navigation
     * no longer treats the form as unsaved.
     */
    private var saved = false
    /**
     * bindViews rebuilds this list in the order old, new, confirm, and tags each field with the
     * same name that showFieldError switches on.
     */
    private val fieldViews = arrayListOf<CustomFormField?>()

    override fun onResume() {
        super.onResume()
        onResumeHook()

        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because the provider is bound to the view lifecycle and to the RESUMED state, its menu
        // items are removed again when the view goes away and are not added twice after
        // recreation.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        context?.let { TrackingManager.getInstance(it).trackScreen("account:change password", "content") }

        // The secure flag is set on the activity's window, so it applies to the whole window and
        // not only to this fragment, and nothing here clears it again.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        requestManager = ApiManager.getInstance()

        if (arguments != null) {
            // Bundle.getInt returns 0 when "SUB_CONTENT" is absent. When there are no arguments at
            // all, screenId keeps whatever value it already had.
            screenId = requireArguments().getInt("SUB_CONTENT")
        }

        val rootView = inflater.inflate(R.layout.fragment_change_password, container, false)
        bindViews(rootView)
        return rootView
    }

    private fun bindViews(rootView: View?) {
        // With a null root nothing is bound and the rules request is never sent, so
        // passwordPattern stays null and only the emptiness checks apply.
        if (rootView == null) return

        oldPasswordInput = rootView.findViewById(R.id.old)
        oldPasswordInput?.clearFocus()
        // Each input gets its own ActionCallback, which trims the text-selection menu every time
        // it is prepared.
        oldPasswordInput?.customSelectionActionModeCallback = createSelectionCallback()

        newPasswordInput = rootView.findViewById(R.id.new_psw)

        newPasswordInput?.customSelectionActionModeCallback = createSelectionCallback()
        // Checks the new password when the field loses focus. Matcher.find accepts a match
        // anywhere in the text, so an unanchored pattern such as "[0-9]" accepts "abc1".
        newPasswordInput?.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (!hasFocus && passwordPattern != null) {
                    val input = newPasswordInput?.editableText.toString()
                    val matcher = passwordPattern?.matcher(input)
                    if (matcher?.find() == false) {
                        showFieldError(
                            "new",
                            "password_pattern_mismatch",
                            null,
                            true
                        )
                    } else {
                        newPasswordField?.clearError()
                    }
                }
            }

        confirmPasswordInput = rootView.findViewById(R.id.confirm)
        confirmPasswordInput?.customSelectionActionModeCallback = createSelectionCallback()

        oldPasswordField = rootView.findViewById(R.id.old_field)
        newPasswordField = rootView.findViewById(R.id.new_field)
        confirmPasswordField = rootView.findViewById(R.id.confirm_field)

        passwordRulesView = rootView.findViewById(R.id.passwordRules)

        // Clearing first keeps the list at three entries if bindViews runs again for a recreated
        // view.
        fieldViews.clear()
        fieldViews.add(oldPasswordField)
        oldPasswordField?.tag = "old"
        fieldViews.add(newPasswordField)
        newPasswordField?.tag = "new"
        fieldViews.add(confirmPasswordField)
        confirmPasswordField?.tag = "confirm"

        val subscriber: ApiSubscriber = createRulesObserver()
        // Rules are requested from apiOrigin plus "api/v3/", and false is passed in the same
        // position where savePassword passes isRetry.
        val observable = ElraliaApiService.getInstance().getValidationRules(ElraliaApplication.apiOrigin + "api/v3/", subscriber)
        requestManager?.enqueue(observable, subscriber, false)
    }

    private fun createRulesObserver(): ApiSubscriber {
        return ChangePasswordFragment.RulesObserver(this, requireContext())
    }

    /**
     * Acts only on an HTTP 200 reply whose body is RulesData; for any other reply only
     * super.onNext runs and the form keeps its current pattern.
     */
    private class RulesObserver constructor(
        private val fragment: ChangePasswordFragment,
        context: Context
    ) :
        ApiSubscriber(context, "SUB_VALIDATION_RULES", fragment) {
        override fun onNext(result: Any?) {
            val rulesResult = result as Result<*>?

            super.onNext(result)

            if (rulesResult?.response() != null) {
                if (rulesResult.response()?.code() == 200 && rulesResult.response()?.body() as RulesData? != null) {
                    val data = rulesResult.response()?.body() as RulesData?
                    if (data!!.rules != null) {
                        val currentLocale = Locale.getDefault()
                        // If either the rule or the constraint is missing, nothing is stored.
                        // savePassword() then applies only its emptiness checks.
                        val passwordRule = data.rules?.find {
                            // Ids and constraint types are lowercased with the default locale
                            // before comparing, so "Password" and "REGEX" match. When several
                            // entries qualify, find takes the first.
                            it.id.lowercase(currentLocale) == "password"
                        } ?: return

                        val constraint = passwordRule.constraints.find {
                            it.type.lowercase(currentLocale) == "regex"
                        } ?: return

                        // The compiled pattern is shared with the focus listener and
                        // validatePasswords, and the constraint's message becomes the visible
                        // rules text.
                        fragment.passwordPattern = Pattern.compile(constraint.pattern)
                        fragment.passwordRulesView?.setFormattedText(constraint.message)
                    }
                }
            }
        }
    }

    private fun createSaveObserver(key: String, password: String): ApiSubscriber {
        return ChangePasswordFragment.SaveObserver(key, this, password, requireContext())
    }

    /**
     * Keeps the new password so that a successful save can replace the credential stored for
     * biometric login.
     */
    private class SaveObserver(
        key: String,
        private val fragment: ChangePasswordFragment,
        private val password: String,
        context: Context
    ) :
        ApiSubscriber(context, key, fragment) {
        override fun onNext(result: Any?) {
            val newResult = result as Result<*>?

            super.onNext(newResult)

            if (newResult?.response() != null) {
                val dataMap = hashMapOf<String, String>()
                val response = newResult.response()
                // The response was checked for null above, and the 400 fallback would send a
                // missing code into the error branch.
                val code = response?.code() ?: 400

                if (ResponseCacheHelper.isSuccessCode(code)) {
                    TrackingManager.getInstance(context)
                        .trackJourneyFinish("save password", dataMap)

                    // A stored value of 1 means biometrics were selected; when the key is missing
                    // the default 0 leaves the credential untouched.
                    val biometricsSelected = SecurePrefs.getInt(context, "LOGIN_BIOMETRICS_SELECTED", 0)

                    val activity = fragment.activity
                    if (activity != null) {
                        // The credential is replaced only when the fragment still has an activity,
                        // the new password is non-empty, biometrics can be used and were selected.
                        // The login credential is cleared first, then the new password is stored
                        // under "LOGIN_BIOMETRICS".
                        if (!(TextUtils.isEmpty(password))) {
                            if (BiometricHelper.canUseBiometrics(activity) && biometricsSelected == 1) {
                                AccountManager.getInstance().clearLoginCredential()
                                SecurePrefs.putString(context, "LOGIN_BIOMETRICS", password)
                            }
                        }
                    }

                    val message =
                        WordingManager.getInstance().getText(fragment.getString(R.string.label_password_message_success))

                    fragment.hideKeyboard()
                    // The keyboard is hidden and the activity finished before the success message
                    // is passed to finishWithMessage, and saved is set last.
                    fragment.requireActivity().finish()
                    fragment.finishWithMessage(fragment.activity, message, null)
                    fragment.saved = true
                } else {
                    // Error tracking records the HTTP code together with the message that
                    // ResponseCacheHelper derives from the parsed reply body.
                    dataMap["O.Errorcode"] = code.toString()
                    dataMap["O.Errormessage"] =
                        ResponseCacheHelper.getErrorMessage(
                            context,
                            JsonHelper.parseRequestData(newResult)
                        )
                    TrackingManager.getInstance(context).trackJourneyError(
                        "save password", dataMap
                    )

                    // Passing the key "SUB_PASSWORD_CHANGE" lets onHttpError retry the save after
                    // a 401, with error tracking turned off for this call.
                    fragment.onHttpError(
                        context, code, JsonHelper.parseRequestData(newResult), "SUB_PASSWORD_CHANGE", false
                    )
                }
            }
        }
    }

    private fun createSelectionCallback(): ActionMode.Callback {
        return ActionCallback()
    }

    /**
     * Returning true from onCreateActionMode lets selection start, and onPrepareActionMode then
     * strips copy, cut and share while leaving the other items, such as paste, in place.
     */
    private class ActionCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onPrepareActionMode(
            mode: ActionMode,
            menu: Menu
        ): Boolean {
            menu.removeItem(android.R.id.copy)
            menu.removeItem(android.R.id.cut)
            menu.removeItem(android.R.id.shareText)
            return true
        }

        override fun onActionItemClicked(
            mode: ActionMode,
            item: MenuItem
        ): Boolean {
            // Returning false leaves any remaining menu items to their default handling.
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {}
    }

    /**
     * Returns false for any other item id, so those items are not consumed here.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        var handled = false

        when (item.itemId) {
            R.id.menu_save -> {
                savePassword(false)
                handled = true
            }
            android.R.id.home -> {
                isBackPressHandledInsideFragment()
                handled = true
            }
        }

        return handled
    }

    private fun savePassword(isRetry: Boolean) {
        // The clipboard is cleared at the start of every save attempt, before any validation runs.
        UiHelpers.clearClipboard(context)

        // Errors from a previous attempt are removed so that only this attempt's errors are shown.
        clearFieldErrors()

        val old = oldPasswordInput?.text.toString()
        val newPass = newPasswordInput?.text.toString()
        val repeat = confirmPasswordInput?.text.toString()

        var hasError = false

        // Empty fields are rejected here whether or not a pattern has loaded. All missing-value
        // errors are shown before returning.
        run {
            if (TextUtils.isEmpty(old)) {
                showFieldError("old", "value_missing", null, trackError = true)
                hasError = true
            }

            if (TextUtils.isEmpty(newPass)) {
                showFieldError("new", "value_missing", null, trackError = true)
                hasError = true
            }

            // An empty confirmation returns straight away, after errors for an empty old or new
            // password have already been shown. For example, when all three fields are empty,
            // three errors appear and nothing is sent.
            if (TextUtils.isEmpty(repeat)) {
                showFieldError("confirm", "value_missing", null, trackError = true)
                return
            }

            // Reached only when the confirmation is filled in; it stops here if the old or new
            // password was empty.
            if (hasError) return
        }

        // validatePasswords returns true when it has shown an error, so the request is built only
        // when it returns false.
        if (!validatePasswords(newPass, repeat)) {
            context?.let { TrackingManager.getInstance(it).trackJourneyStart("save password", null) }
            // Save changes
            val msisdn = UserDataManager.getInstance().getMsisdn(context)
            val changePassword = ElraliaApiService.getInstance().changePassword(msisdn, old, newPass)
            requestManager?.let {
                // The key ties the request to this fragment and "SUB_PASSWORD_CHANGE". If no
                // manager or key is available, nothing is sent and the save ends quietly.
                val key = it.buildKey(this@ChangePasswordFragment, "SUB_PASSWORD_CHANGE")
                key?.let {
                    requestManager?.enqueue(
                        changePassword,
                        createSaveObserver(
                            key,
                            newPass
                        ),
                        isRetry
                    )
                }
            }
        }
    }

    /**
     * Returns true after showing an error. The mismatch check runs before the pattern check, so
     * "abc" against "abd" shows only the confirm mismatch. Two empty strings return false.
     */
    private fun validatePasswords(newPass: String, repeat: String): Boolean {
        val matcher = passwordPattern?.matcher(newPass)
        // When no pattern has loaded, matches is null, and the pattern branch below never fires.
        val matches = matcher?.find()

        if (!TextUtils.isEmpty(newPass) && !TextUtils.isEmpty(repeat)) {
            if (newPass != repeat) {
                showFieldError(
                    "confirm",
                    "password_mismatch",
                    null,
                    trackError = true
                )
                return true
            } else if (passwordPattern != null && matches == false) {
                showFieldError(
                    "new", "password_pattern_mismatch", null, trackError = true
                )
                return true
            }
        }

        return false
    }

    /**
     * Only the save item's action view is changed: its btn_save label is taken from
     * WordingManager. Items without an action view are left alone.
     */
    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId != R.id.menu_save) continue
            item.actionView?.let {
                val edit = it.findViewById<TextView>(R.id.btn_save)
                edit.text =
                    WordingManager.getInstance().getText(getString(R.string.label_password_save))
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // toolbarMode serves as the menu resource, and configureMenu then relabels the save
        // button.
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    /**
     * A 401 refreshes the session and, only for the "SUB_PASSWORD_CHANGE" key, runs savePassword
     * again as a retry. A 401 on the rules request is not repeated, and any other code goes to
     * showFormErrors.
     */
    override fun onHttpError(context: Context, errorCode: Int, data: RequestData?, key: String?, trackError: Boolean) {
        if (errorCode == 401) {
            AccountManager.getInstance().refreshSession(this.context) {
                key?.let {
                    if ("SUB_PASSWORD_CHANGE" == it) {
                        savePassword(true)
                    }
                }
            }
        } else {
            showFormErrors(data, trackError)
        }
    }

    /**
     * Field errors from the reply are shown on their matching fields. When the reply lists none,
     * the whole reply goes to the generic error handler.
     */
    private fun showFormErrors(data: RequestData?, trackRequest: Boolean) {
        val error = data?.error
        val formErrorList = error?.formFieldErrors

        //* Form errors always have priority over other (toast/dialog/etc)
        if (formErrorList.isNullOrEmpty()) {
            ResponseCacheHelper.handleError(context, data, trackRequest)
        } else {
            formErrorList.forEach { formFieldError ->
                showFieldError(formFieldError.field, formFieldError.type, data, trackRequest)
            }
        }
    }

    /**
     * True while nothing has been saved and at least one of the three fields holds text.
     */
    private fun hasInput(): Boolean {
        if (!saved && !(TextUtils.isEmpty(oldPasswordInput?.text) &&
                    TextUtils.isEmpty(newPasswordInput?.text) &&
                    TextUtils.isEmpty(confirmPasswordInput?.text))
        ) {
            return true
        }

        return false
    }

    /**
     * With unsaved input and back not yet suppressed, the flag stays false and the base class runs
     * with this listener. Otherwise the flag is set and back is dispatched straight away. In the
     * dialog, yes leaves the screen and no calls savePassword.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        if (hasInput() && !suppressBackPress) {
            suppressBackPress = false
        } else {
            suppressBackPress = true
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(
                activity: Activity,
                dialog: Dialog,
                input: String
            ) {
            }

            override fun onButtonClick(
                activity: Activity,
                input: String?,
                button: View
            ) {
                when (button.id) {
                    R.id.dialog_button_yes -> {
                        suppressBackPress = true
                        (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                    }

                    R.id.dialog_button_no -> {
                        savePassword(false)
                    }
                }
            }
        })
    }

    private fun clearFieldErrors() {
        oldPasswordField?.clearError()
        newPasswordField?.clearError()
        confirmPasswordField?.clearError()
    }

    /**
     * Maps "old", "new" and "confirm" to their fields and builds the message from a per-field
     * prefix plus the error type. An unknown name goes to the generic handler once. A null name or
     * type, or a missing field view, falls through to the generic handler below.
     */
    private fun showFieldError(fieldName: String?, errorType: String?, data: RequestData?, trackError: Boolean) {
        var handled = false

        fieldName?.let { name ->
            errorType?.let { type ->
                when (name) {
                    "old" -> {
                        oldPasswordField?.let {
                            it.setError(
                                UiHelpers.getErrorMessage(
                                    "view_password-edit_old_",
                                    type,
                                    context,
                                    trackError
                                )
                            )
                            handled = true
                        }
                    }

                    "new" -> {
                        newPasswordField?.let {
                            it.setError(
                                UiHelpers.getErrorMessage(
                                    "view_password-edit_new_",
                                    type,
                                    context,
                                    trackError
                                )
                            )
                            handled = true
                        }

                    }

                    "confirm" -> {
                        confirmPasswordField?.let {
                            it.setError(
                                UiHelpers.getErrorMessage(
                                    "view_password-edit_confirm_",
                                    type,
                                    context,
                                    trackError
                                )
                            )
                            handled = true
                        }
                    }

                    else -> {
                        ResponseCacheHelper.handleError(context, data, trackError)
                        handled = true
                    }
                }
            }
        }

        if (!handled) {
            // No field found for the error - output the error instead
            ResponseCacheHelper.handleError(context, data, trackError)
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(bundle: Bundle?): ChangePasswordFragment {
            val fragment = ChangePasswordFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
