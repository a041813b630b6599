/*
 * Runs a form where the user enters a top-up voucher code, can open a barcode scanner, and submits
 * the code. A text watcher regroups the typed characters into blocks of four and enables the
 * submit button once the field has text. Submitting and retrying both strip spaces and call
 * submitVoucher, which builds a request key, wraps the fragment in a VoucherResultCallback and
 * enqueues the API call through ApiManager. That callback tracks the outcome, refreshes the
 * session and retries on 401, sends other errors to the form, and on success leaves the screen. A
 * code held in UserDataManager.tariffName is put into the field on every resume and cleared when
 * the view is destroyed.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import app.service.ElraliaApiService
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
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
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.AppRatingManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.BarcodeFragment
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomEditText
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import rx.Observable
import java.net.HttpURLConnection
import java.util.HashMap

class TopupVoucherFragment : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler {
    private var requestManager: ApiManager? = null
    private var visible = false
    private var paused = false
    private var submitButton: CustomProgressButton? = null
    private var formField: CustomFormField? = null
    /**
     * Kept by configureMenu so that onHttpError can pass it to hideOverlayAndShowMenu.
     */
    private var menu: Menu? = null
    private var codeInput: CustomEditText? = null

    private fun canSubmit(): Boolean {
        return !paused && visible
    }

    private fun bindViews(view: View) {
        submitButton = view.findViewById(R.id.topup_submit_button)
        // Click handling goes to the companion's onSubmitClicked, which reads the field and shows
        // progress before the request.
        submitButton?.btn?.setOnClickListener { onSubmitClicked(this, it) }
        formField = view.findViewById(R.id.form_field)
        codeInput = view.findViewById(R.id.topup_code)
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The listener is removed before setText and added back afterwards, because the
                // programmatic change would otherwise fire afterTextChanged again from inside
                // itself.
                codeInput?.removeTextChangedListener(this)
                val oldString = s.toString()
                // Only plain space characters are removed, so the grouping below always starts
                // again from the raw characters.
                val textWithoutSpaces = oldString.replace(Regex(" "), "")
                var newString = ""
                // Group the code into blocks of four characters
                for (i in textWithoutSpaces.indices) {
                    newString += textWithoutSpaces[i]

                    // A space is added after every fourth character except the last one:
                    // "ABCDEFGH" gives "ABCD EFGH" with no trailing space, and "ABCDE" gives "ABCD
                    // E".
                    if ((i + 1) % 4 == 0 && i < textWithoutSpaces.length - 1) {
                        newString += " "
                    }
                }
                codeInput?.setText(newString)
                // The whole text is replaced, so the cursor is put back at the end; an edit in the
                // middle of the code moves the cursor to the end.
                codeInput?.setSelection(newString.length)
                codeInput?.addTextChangedListener(this)

                val currentLength = codeInput?.length() ?: 0
                // The length includes the inserted spaces, but it is above zero exactly when at
                // least one character remains.
                submitButton?.btn?.isEnabled = currentLength > 0
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        val scanButton = view.findViewById<View>(R.id.topup_scan_button)
        // On devices without a camera feature the scan button is hidden; its click listener is
        // still attached.
        if (scanButton != null && context != null) {
            val packageManager = context?.packageManager
            if (packageManager != null && !packageManager
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA)
            ) {
                scanButton.visibility = View.GONE
            }
            scanButton.setOnClickListener { onScanClicked(this, it) }
        }
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // The flag is turned on when canSubmit is false and is never turned off here, so an
        // earlier true value is kept.
        suppressBackPress = !canSubmit() || suppressBackPress
        return super.isBackPressHandledInsideFragment(object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, tagValue: String) {

            }

            override fun onButtonClick(activity: Activity, tagValue: String?, view: View) {
                // Only the positive dialog button acts: it sets the flag first and then dispatches
                // the back press again.
                if (view.id == R.id.button_positive) {
                    suppressBackPress = true
                    (activity as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    /**
     * requireContext throws if the fragment is not attached, so this must only be called while it
     * is added.
     */
    fun createVoucherCallback(key: String, code: String?): ApiSubscriber = VoucherResultCallback(key, this, code, requireContext())

    /**
     * Handles the response of one voucher request and keeps the fragment and code so that the same
     * code can be resent after a session refresh.
     */
    class VoucherResultCallback internal constructor(
        key: String,
        private val fragment: TopupVoucherFragment,
        private val code: String?,
        context: Context
    ) : ApiSubscriber(context, key, fragment) {

        // Resends with reload set to true, the same flag reloadWithCurrentCode uses.
        private fun retryVoucher(fragment: TopupVoucherFragment, code: String?) {
            fragment.submitVoucher(code, true)
        }

        override fun onNext(next: Any?) {
            // The value is cast to a Retrofit Result; any other type would throw here.
            val result = next as Result<*>?
            super.onNext(result)
            val btn = fragment.submitButton
            btn?.hideProgress()

            if (result?.response() != null) {
                // If the response exists but gives no code, 400 is used, so the response is
                // handled as an error.
                val responseCode = result.response()?.code() ?: 400
                val trackingVarMap = HashMap<String, String>()
                trackingVarMap["o.paymentMethod"] = "code"

                // Every status of 400 or above is tracked as a journey error, with its code and
                // parsed message, before it is handled.
                if (responseCode >= 400) {
                    trackingVarMap["O.Errorcode"] = responseCode.toString()
                    trackingVarMap["O.Errormessage"] = ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                    TrackingManager.getInstance(context).trackJourneyError("topup", trackingVarMap)
                    if (responseCode == 401) {
                        // After a 401 the session is refreshed and the same code is submitted
                        // again, which starts a new tracking journey.
                        AccountManager.getInstance().refreshSession(context) { retryVoucher(fragment, code) }
                    } else {
                        val messages = JsonHelper.parseRequestData(result)
                        // trackError is false because the error was already tracked a few lines
                        // above.
                        fragment.onHttpError(context, responseCode, messages, "SUB_TOPUP_VOUCHER_SET", false)
                    }
                } else {
                    TrackingManager.getInstance(context).trackJourneyFinish("topup", trackingVarMap)
                    // 202 Accepted shows a dialog after 500 ms and goes back; any other status
                    // below 400 finishes with a worded success message that falls back to the
                    // resource string itself.
                    if (responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                        NavigationManager.showDialogDelayed(R.string.topup_voucher_title, R.string.dashboard_toast_voucher, R.string.topup_voucher_submit, 500L)
                        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                    } else {
                        val message = fragment.getString(R.string.view_success_voucher_success)
                        fragment.finishWithMessage(fragment.activity, WordingManager.getInstance().lookup(message, message), null)
                    }

                    // The app rating manager is told about every successful submission, whichever
                    // branch ran.
                    AppRatingManager.getInstance().onActivityResumed(fragment.activity)
                }
            }
        }
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Back is dispatched only while the fragment is attached; the item counts as
                // handled in either case.
                if (activity != null && isAdded) {
                    hideKeyboard()
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                true
            }

            // The FAQ item is consumed without any further action here.
            R.id.menu_faq -> true
            else -> false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMode = -1
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requestManager = ApiManager.getInstance()
        val args = arguments
        if (args != null) {
            // getInt gives 0 when SUB_CONTENT is missing from the arguments.
            screenId = args.getInt("SUB_CONTENT")
        }

        return layoutInflater.inflate(R.layout.fragment_topup_voucher, viewGroup, false)
    }

    public override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)

        this.menu = menu

        // Looks for the FAQ item and, if it has an action view, sets that view's label from
        // WordingManager.
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            if (menuItem.itemId == R.id.menu_faq) {
                val menuView = menuItem.actionView
                if (null != menuView) {
                    val faqText = menuView.findViewById<TextView>(R.id.menu_faq_text)
                    faqText.text = WordingManager.getInstance().getText("")
                }
            }
        }
    }

    override fun onDestroyView() {
        // Clearing the stored code stops fillSavedCode from putting it into the field the next
        // time this form opens.
        UserDataManager.getInstance().tariffName = ""
        super.onDestroyView()
    }

    /**
     * Called from a button click and from both retry paths; each call tracks a journey start, even
     * when no key can be built and nothing is enqueued.
     */
    fun submitVoucher(code: String?, reload: Boolean) {
        val callback: ApiSubscriber
        var observable: Observable<*>
        val number = UserDataManager.getInstance().getMsisdn(context)
        val trackingVarMap = HashMap<String, String>()
        trackingVarMap["o.paymentMethod"] = "code"
        context?.let { TrackingManager.getInstance(it).trackJourneyStart("topup", trackingVarMap) }
        // The request key ties the response to this fragment; the same key name is passed to
        // onHttpError as the error context.
        val key = requestManager?.buildKey(this, "SUB_TOPUP_VOUCHER_SET")
        if (key != null) {
            callback = createVoucherCallback(key, code)
            observable = ElraliaApiService.getInstance().setTopupVoucher(number, code)
            // reload is false for a normal submit and true for a retry after a session refresh.
            requestManager?.enqueue(observable, callback, reload)
        }
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
        // Runs on every resume, so a code stored in UserDataManager while the fragment was paused
        // shows up in the field.
        fillSavedCode()
    }

    private fun fillSavedCode() {
        if (isAdded && activity != null && view != null) {
            val editText = view?.findViewById<CustomEditText>(R.id.topup_code)
            if (UserDataManager.getInstance().tariffName != null) {
                // The stored code is set without spaces; the text watcher then regroups it and
                // enables the submit button.
                editText?.setText(UserDataManager.getInstance().tariffName?.replace(" ", ""))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // The menu provider is tied to the view lifecycle and is only active while it is at least
        // RESUMED.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        bindViews(view)
    }

    override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, key: String?, trackError: Boolean) {
        hideOverlayAndShowMenu(menu)
        // The callback already handles 401 itself, so this branch only runs when onHttpError is
        // reached by another path; it resubmits whatever is currently in the field.
        if (errorCode == 401) {
            AccountManager.getInstance().refreshSession(getContext()) { reloadWithCurrentCode(this) }
        } else {
            showFormErrors(errorData, trackError)
        }
    }

    fun showFormErrors(errorData: RequestData?, trackError: Boolean) {
        val fieldErrors = errorData?.error?.formFieldErrors
        // Each field error is shown on its own, so several errors for fields other than code call
        // the generic handler once each.
        if (fieldErrors != null && fieldErrors.isNotEmpty()) {
            for (i in fieldErrors.indices) {
                val fieldError = fieldErrors[i]
                showFieldError(fieldError.field, fieldError.type, errorData, trackError)
            }
        } else {
            // With no field errors, the whole error goes to the shared generic handler.
            ResponseCacheHelper.handleError(context, errorData, trackError)
        }
    }

    fun showFieldError(field: String?, type: String?, errorData: RequestData?, trackError: Boolean) {
        if ("code" == field) {
            // The message key is the prefix followed by the error type; a null type turns into an
            // empty suffix.
            formField?.setError(UiHelpers.getErrorMessage("view_code-topup_code_", type ?: "", context, trackError))
        } else {
            ResponseCacheHelper.handleError(context, errorData, trackError)
        }
    }

    companion object {

        private fun submitCode(fragment: TopupVoucherFragment, code: String?, reload: Boolean) {
            fragment.submitVoucher(code, reload)
        }

        private fun reloadWithCurrentCode(fragment: TopupVoucherFragment) {
            // Resubmits the code currently in the field, without spaces, with reload true.
            if (fragment.codeInput?.getText() != null) {
                submitCode(fragment, fragment.codeInput?.text.toString().replace(" ", ""), true)
            }
        }

        private fun onSubmitClicked(fragment: TopupVoucherFragment, view: View) {
            if (fragment.codeInput?.getText() != null && fragment.codeInput != null) {
                // Progress starts here and is stopped in VoucherResultCallback.onNext once a
                // response arrives.
                fragment.submitButton?.showProgress()
                submitCode(fragment, fragment.codeInput?.text.toString().replace(" ", ""), false)
            }
        }

        /**
         * Tracks the click and opens BarcodeFragment as a modal, passing arguments that include
         * this fragment's name as its back target.
         */
        private fun onScanClicked(fragment: TopupVoucherFragment, view: View) {
            fragment.context?.let {
                TrackingManager.getInstance(it).trackButtonClick("topup:open qr code scanner")
                val bundle = Bundle()
                bundle.putInt("actionBarButton", 2)
                bundle.putInt("SUB_CONTENT", 70)
                bundle.putString("BACK_TARGET", "TopupVoucherFragment")
                NavigationManager.openModal(fragment.activity, BarcodeFragment::class.java, bundle)
            }
        }

        /**
         * Keep stops code shrinking from removing this factory, and JvmStatic makes it a static
         * method on the class for Java callers.
         */
        @Keep
        @JvmStatic
        fun newInstance(bundle: Bundle?): TopupVoucherFragment {
            val fragment = TopupVoucherFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
