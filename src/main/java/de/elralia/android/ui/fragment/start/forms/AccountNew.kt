/*
 * Takes a phone number, asks the API for that account's password-reset options and then starts the
 * reset over e-mail or SMS, or opens a choice screen when both are offered. A click on the submit
 * button builds a request through ElraliaApiService and queues it on ApiManager with a fresh
 * ResetOptionsCallback. On success the callback stores the options and the number in
 * UserDataManager and opens the reset dialog. On failure it hands the parsed error body to
 * onHttpError, which puts field errors on the msisdn field or passes them to the generic handler.
 * showLoading and hideLoading dim and restore the form around the reset call.
 */
package de.elralia.android.ui.fragment.start.forms

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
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

import de.elralia.android.R
import de.elralia.android.model.apimodel.FormFieldError
import de.elralia.android.model.apimodel.PWResetOptionData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.BaseFragment
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomProgressButton

import de.elralia.android.model.singleton.DialogManager

import form.FormListener

import app.image.JsonHelper

import app.navigation.NavigationHelper

import retrofit2.adapter.rxjava.Result

import app.service.ElraliaApiService

/**
 * The fragment is also its own FormListener: onCreateView stores this in listener, and that
 * reference is passed to the AccountManager reset calls.
 */
class AccountNew : FormFragment(),
    MenuProvider, ApiSubscriber.ErrorHandler, FormListener {
    /**
     * Set in onCreate; while it is null a click sends no request, because the click handler goes
     * through ?.let.
     */
    var requestManager: ApiManager? = null
    /**
     * Wrapper of the number input that receives errors whose field is "msisdn"; showLoading clears
     * it through clearFieldErrors.
     */
    protected var msisdnField: CustomFormField? = null
    private var listener: FormListener? = null
    private var submitButton: CustomProgressButton? = null
    private var formContainer: ViewGroup? = null
    /**
     * Looked up in the parent of the fragment's container, not in the fragment's own layout. It
     * stays null when that container has no parent or holds no R.id.overlay view.
     */
    private var overlay: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestManager = ApiManager.getInstance()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(toolbarMode, menu)
        configureMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast throws ClassCastException if the container's parent is a ViewParent that is not
        // a ViewGroup.
        val parentContainer = viewGroup?.parent?.let { it as ViewGroup }

        arguments?.let {
            // getInt returns 0 when the key is missing; newInstance always sets it.
            screenId = it.getInt("SUB_CONTENT")
        }

        listener = this
        // attachToRoot is false, so the fragment manager adds the returned root to the container.
        val root = inflater.inflate(R.layout.fragment_password_new, viewGroup, false)

        formContainer = root.findViewById(R.id.form_content)
        parentContainer?.let { container ->
            overlay = container.findViewById(R.id.overlay)
            overlay?.alpha = 0f
        }

        msisdnField = root.findViewById(R.id.cff_msisdn)
        val msisdnInput = root.findViewById<CustomEditText>(R.id.et_msidn)
        submitButton = root.findViewById(R.id.cpb_send)

        // The listener goes on the inner btn of the progress button, not on the wrapper itself.
        val actualButton = submitButton?.btn
        actualButton?.setOnClickListener {
            hideKeyboard()
            // The text is read at click time and sent as typed, untrimmed; only the empty case is
            // blocked, by the watcher below.
            val inputText = msisdnInput.editableText.toString()
            val observable = ElraliaApiService.getInstance().getPasswordResetOptions(inputText)
            requestManager?.let {
                // The key ties the request to this fragment; the same constant string is passed as
                // apiKey on both error paths of the callback.
                val key = it.buildKey(this@AccountNew, "SUB_PW_RESET_OPTIONS_GET")
                it.enqueue(
                    observable,
                    createCallback(key),
                    false
                )
            }
        }

        msisdnInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Clearing the field to "" disables the button, and typing one character enables
                // it again; the button's state before the first change is not set here.
                submitButton?.isEnabled = editable.length > 0
            }
        })

        // Check if we have a saved PhoneNumber
        if (!TextUtils.isEmpty(UserDataManager.getInstance().getMsisdn(context))) {
            // setText fires afterTextChanged, so a prefilled number also enables the submit
            // button.
            msisdnInput.setText(UserDataManager.getInstance().getMsisdn(context))
        }

        return root
    }

    /**
     * Home hides the keyboard and dispatches back only while attached, but reports the item as
     * handled either way. Cancel is consumed with no action; returning false lets other menu
     * providers handle the item.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        android.R.id.home -> {
            if (activity != null && isAdded) {
                hideKeyboard()
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            true
        }

        R.id.menu_cancel -> true

        else -> false
    }

    /**
     * Runs after the base setup and fills in the text view inside the cancel item's action view,
     * if that item has one.
     */
    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)
        val menuItemCount = menu.size()
        for (i in 0 until menuItemCount) {
            val menuItem: MenuItem = menu.getItem(i)
            when (menuItem.itemId) {
                R.id.menu_cancel -> {
                    val actionView: View? = menuItem.actionView
                    if (actionView != null) {
                        val actionTextView = actionView.findViewById<TextView>(
                            R.id.custom_view_text
                        )
                        actionTextView.text = WordingManager.getInstance().lookup("", "")
                    }
                }
            }
        }
    }

    /**
     * A nested, not inner, class, so it reaches the fragment only through the explicit accountNew
     * reference, which is also registered as the subscriber's error handler.
     */
    class ResetOptionsCallback(
        code: String,
        private val accountNew: AccountNew,
        ctx: Context
    ) : ApiSubscriber(ctx, code, accountNew) {
        override fun onNext(next: Any?) {
            // The event must be a Result or null; any other type throws here. The base class sees
            // the event before this handling runs.
            val result = next as Result<*>?
            super.onNext(result)
            if (result?.response() != null) {
                val responseCode = result.response()?.code() ?: -1
                if (ResponseCacheHelper.isSuccessCode(responseCode)) {
                    // A null body still overwrites pwResetOption with null, but then saves no
                    // number and opens no dialog.
                    val data = result.response()?.body() as PWResetOptionData?
                    UserDataManager.getInstance().pwResetOption = data
                    data?.let {
                        // Stores the number sent back by the server through the same
                        // UserDataManager whose getMsisdn prefills the input in onCreateView.
                        UserDataManager.getInstance().saveMsisdn(context, data.msisdn)
                        accountNew.showResetOptionsDialog(data)
                    }
                } else {
                    // If the error body cannot be parsed into RequestData, nothing is reported at
                    // all.
                    val errorData = JsonHelper.parseRequestData(result)
                    errorData?.let {
                        accountNew.onHttpError(
                            accountNew.requireContext(), responseCode,
                            errorData, "SUB_PW_RESET_OPTIONS_GET", true
                        )
                    }
                }
            } else {
                // A Result without a response is reported with error code 0.
                val errorData = JsonHelper.parseRequestData(result)
                errorData?.let {
                    // requireContext throws if the fragment is detached by the time the result
                    // arrives.
                    accountNew.onHttpError(
                        accountNew.requireContext(), 0,
                        errorData, "SUB_PW_RESET_OPTIONS_GET", true
                    )
                }
            }
        }
    }

    /**
     * Each click builds a new subscriber; requireContext makes it fail if the fragment is not
     * attached.
     */
    fun createCallback(code: String): ApiSubscriber {
        return ResetOptionsCallback(code, this, requireContext())
    }

    override fun onLoginFailed() {

    }

    override fun onBiometricSuccess() {

    }

    /**
     * Clears old field errors first, so a new attempt starts with no leftover message on the
     * number field.
     */
    private fun showLoading() {
        clearFieldErrors()
        overlay?.visibility = View.VISIBLE
        submitButton?.showProgress()

        // Dim every form element except the submit button
        formContainer?.let {
            val childCount = it.childCount
            for (i in 0 until childCount) {
                val child = it.getChildAt(i)
                if (submitButton != null && child.id != submitButton?.id) {
                    child.alpha = 0.5f
                }
            }
        }
    }

    /**
     * Restores full alpha on every child, the submit button included, and hides the overlay that
     * showLoading showed.
     */
    override fun hideLoading() {
        overlay?.visibility = View.GONE
        submitButton?.hideProgress()
        formContainer?.let {
            val childCount = it.childCount
            for (i in 0 until childCount) {
                val child = it.getChildAt(i)
                child.alpha = 1f
            }
        }
    }

    fun clearFieldErrors() {
        msisdnField?.clearError()
    }

    fun onHideLoading() {
        hideLoading()
    }

    override fun onBiometricFailed() {

    }

    override fun onBiometricError() {

    }

    /**
     * The toolbar label is reset to null on each resume, after the hook has run.
     */
    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MenuHost).addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        apiKey: String?,
        isLogin: Boolean
    ) {
        // A 401 is dropped here. Any other code, for example 400 with field errors, goes to
        // handleError with an empty field and message.
        if (errorCode != 401) {
            handleError(errorData, "", "", isLogin)
        }
    }

    private fun handleError(
        errorData: RequestData?,
        field: String?,
        message: String?,
        isLogin: Boolean
    ) {
        // Stays null when errorData is null, which with the empty field from onHttpError makes the
        // check below skip the generic handler.
        var errors: List<FormFieldError>? = null
        if (errorData != null) {
            errors = errorData.error?.formFieldErrors
            errors?.let {
                // Each field error is dispatched on its own, so a response listing two non-msisdn
                // fields runs the generic handler twice with the same errorData.
                it.forEach { error ->
                    showFieldError(error.field, error.type, errorData, isLogin)
                }
            }
        } else {
            // From onHttpError with null data this is showFieldError("", "", null, ...), which
            // falls into the else branch below and calls the generic handler with null data.
            showFieldError(field, message, null, isLogin)
        }
        // The generic handler runs here only when there was error data, no field was named and
        // the response held no field errors. From onHttpError the field is always empty, so with
        // error data only the field-error list decides.
        if (errorData == null || !TextUtils.isEmpty(field) || (errors != null && !errors.isEmpty())) {

        } else {
            ResponseCacheHelper.handleError(context, errorData, isLogin)
        }
    }

    private fun showFieldError(
        field: String?,
        message: String?,
        errorData: RequestData?,
        isLogin: Boolean
    ) {
        // Only "msisdn" is shown inline; any other name, including null or "", goes to the generic
        // handler.
        when (field) {
            "msisdn" -> {
                // The server's error type is passed as the message, together with the key prefix
                // "view_register_msisdn_".
                msisdnField?.setError(
                    UiHelpers.getErrorMessage(
                        "view_register_msisdn_",
                        message,
                        context,
                        isLogin
                    )
                )
            }

            else -> {
                ResponseCacheHelper.handleError(context, errorData, isLogin)
            }
        }
    }

    /**
     * The listener passed in is ignored; suppressBackPress is set before the base check runs with
     * null.
     */
    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        super.suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    private fun showResetOptionsDialog(data: PWResetOptionData) {
        // The number comes from the server response, not from the text field.
        val msisdn = data.msisdn
        // With no context, meaning the fragment is detached, no dialog is shown.
        context?.let { ctx ->
            NavigationHelper.showPasswordResetDialog(ctx, data,
                object : DialogManager.OnDialogButtonClickListener {
                    override fun onInputSubmit(
                        activity: Activity, dialog: Dialog,
                        input: String
                    ) {
                    }

                    override fun onButtonClick(
                        activity: Activity,
                        message: String?,
                        button: View
                    ) {
                        // Button clicks are ignored unless the activity's frame still holds a form.
                        val fragment =
                            requireActivity().supportFragmentManager.findFragmentById(R.id.flInnerFrag).let {
                                (it as? FormFragment)
                            }
                        // The click is dropped when R.id.flInnerFrag holds no fragment or one that
                        // is not a FormFragment.
                        if (fragment == null)
                            return
                        if (button.id == R.id.dialog_btn_main) {
                            // Both channels open the choice screen. Neither goes to onHttpError
                            // with code 0 and null data, which ends in the generic handler.
                            // Exactly one channel starts the loading state and the matching reset
                            // call.
                            if (data.email && data.sms) {
                                ElraliaFragmentManager.getInstance().addFragmentByTag(
                                    requireActivity() as AppCompatActivity,
                                    "PasswordLostChoice",
                                    41, R.id.sub_content, 1,
                                    true, null
                                )
                            } else if (!data.email && !data.sms) {
                                onHttpError(
                                    requireContext(),
                                    0,
                                    null,
                                    "SUB_PW_RESET_OPTIONS_GET",
                                    true
                                )
                            } else if (data.email) {
                                showLoading()
                                AccountManager.getInstance()
                                    .resetPasswordByEmail(
                                        requireActivity(), msisdn, listener
                                    )
                            } else if (data.sms) {
                                showLoading()
                                AccountManager.getInstance()
                                    .resetPasswordBySms(
                                        requireActivity(),
                                        msisdn, false, listener
                                    )
                            }
                        }
                    }
                })
        }
    }

    /**
     * Every call replaces the content with StartFragment as a side effect and then returns true.
     */
    override fun isOverlayEnabled(): Boolean {
        ElraliaFragmentManager.getInstance().replaceFragmentByTag(
            requireActivity() as AppCompatActivity,
            "StartFragment", 50, R.id.content, 2,
            null
        )
        return true
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(fragRes: Int): AccountNew {

            // The value is read back in onCreateView under the same "SUB_CONTENT" key and stored
            // in screenId.
            val args = Bundle()
            args.putInt("SUB_CONTENT", fragRes)

            val password = AccountNew()
            password.arguments = args
            return password
        }
    }
}
