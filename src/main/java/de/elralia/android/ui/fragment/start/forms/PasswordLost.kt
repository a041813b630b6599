/*
 * Runs the lost-password screen: the user enters a phone number (msisdn), and submitting it asks
 * the API which reset channels exist for that number. The result subscriber stores the returned
 * options and number in UserDataManager. It then opens a choice screen when email and SMS are both
 * offered, or starts the email or SMS reset through AccountManager directly. showProgress and
 * hideProgress dim the form and toggle the button spinner around each request, while onHttpError
 * and handleErrors map server errors onto the msisdn field or a generic handler.
 */
package de.elralia.android.ui.fragment.start.forms

import android.app.Activity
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
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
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
import de.elralia.android.ui.fragment.FormFragment
import de.elralia.android.ui.view.text.CustomFormField
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.model.singleton.DialogManager
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import rx.Observable
import app.service.ElraliaApiService
import form.FormListener
import java.net.HttpURLConnection

/**
 * Acts as its own FormListener, so AccountManager reset calls get this fragment as their listener,
 * and as the ErrorHandler given to each ApiSubscriber.
 */
class PasswordLost : FormFragment(), MenuProvider, ApiSubscriber.ErrorHandler, FormListener {
    /**
     * Set only by navigateBack; onNext checks it so a response arriving after leaving neither
     * touches the views nor starts another reset.
     */
    private var backRequested = false

    @JvmField
    var contentContainer: ViewGroup? = null

    @JvmField
    var progressOverlay: View? = null
    private var requestManager: ApiManager? = null
    /**
     * Number captured at submit time; the email and SMS resets use this typed value, not the
     * msisdn returned with the options.
     */
    private var msisdn: String? = null
    private var msisdnInput: EditText? = null
    private var msisdnField: CustomFormField? = null
    private var submitButton: CustomProgressButton? = null
    /**
     * Set to this fragment in onCreateView and cleared in onDestroy; it is the listener passed to
     * both AccountManager reset calls.
     */
    private var loadingCallback: FormListener? = null

    public override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.form_password_lost, viewGroup, false)

        // Views are wired only when a parent container is given; with a null parent the inflated
        // view is returned without listeners or a click handler.
        if (viewGroup != null) {
            if (arguments != null) {
                screenId = requireArguments().getInt("SUB_CONTENT")
            }
            loadingCallback = this
            contentContainer = view.findViewById(R.id.content_container)

            val hostActivity: Activity? = activity
            if (hostActivity != null) {
                // The overlay belongs to the host activity's layout, not this fragment's, and
                // starts fully transparent.
                progressOverlay = hostActivity.findViewById(R.id.progress_overlay)
                progressOverlay?.alpha = 0f
            }

            submitButton = view.findViewById(R.id.pwLostButton)
            msisdnField = view.findViewById(R.id.pwLostMsisdnField)
            msisdnInput = view.findViewById(R.id.pwLostMsisdnInput)

            msisdnInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    // nothing to do
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // nothing to do
                }

                override fun afterTextChanged(s: Editable) {
                    // Keeps submit disabled while the number field is empty.
                    submitButton?.isEnabled = s.isNotEmpty()
                }
            })

            // Prefills a saved number; because the watcher is already attached, this also enables
            // the submit button.
            if (!TextUtils.isEmpty(UserDataManager.getInstance().getMsisdn(context))) {
                msisdnInput?.setText(UserDataManager.getInstance().getMsisdn(context))
            }

            val cpb: CustomProgressButton? = submitButton
            if (cpb != null) {
                // The click listener goes on the inner button of the progress button, not on the
                // wrapper.
                cpb.btn?.setOnClickListener { v ->
                    onSubmitClick(v)
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Menu callbacks are tied to the view lifecycle and only active while resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        configureMenu(menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The up arrow hides the keyboard and leaves through navigateBack, which also marks
            // backRequested.
            android.R.id.home -> {
                if (activity != null && isAdded) {
                    hideKeyboard()
                    navigateBack()
                }
            }
            // call_us is reported as handled without doing anything; other items return false so
            // other providers can take them.
            R.id.call_us -> {
                // consumed without further handling
            }
            else -> return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched here, before onCreateView, so requestPasswordReset can enqueue on it.
        requestManager = ApiManager.getInstance()
        toolbarMode = -1
    }

    public override fun onDestroy() {
        loadingCallback = null
        super.onDestroy()
    }

    public override fun onResume() {
        super.onResume()
        onResumeHook()
        setToolbarLabel(null)
    }

    public override fun isOverlayEnabled(): Boolean {
        if (context != null) {
            // Clears the host activity's fragment back stack before popping, and always returns
            // true; the clearing is skipped when no context is attached.
            ElraliaFragmentManager.getInstance().clearBackStack(requireActivity() as AppCompatActivity)
        }

        navigateBack()

        return true
    }

    override fun isBackPressHandledInsideFragment(listener: DialogManager.OnDialogButtonClickListener?): Boolean {
        // Sets suppressBackPress before delegating, and passes no dialog listener even if one was
        // given.
        suppressBackPress = true
        return super.isBackPressHandledInsideFragment(null)
    }

    override fun configureMenu(menu: Menu) {
        super.configureMenu(menu)

        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            when (menuItem.itemId) {
                R.id.call_us -> {
                    // Only call_us gets its action-view text set; other items stay as the
                    // superclass configured them.
                    val layout = menuItem.actionView
                    if (layout != null) {
                        val callText = layout.findViewById<TextView>(R.id.call_text)
                        callText.text = WordingManager.getInstance().lookup("", "")
                    }
                }
                else -> {
                    // nothing to do here
                }
            }
        }
    }

    private fun showProgress() {
        // Old field errors are removed each time a request starts.
        clearFieldError()

        progressOverlay?.visibility = View.VISIBLE
        submitButton?.showProgress()

        val container = contentContainer

        if (container != null) {
            // Dims every direct child of the form to half opacity; hideProgress restores 1.0.
            for (i in 0 until container.childCount) {
                container.getChildAt(i).alpha = 0.5f
            }
        }
    }

    private fun hideProgress() {
        progressOverlay?.visibility = View.GONE
        submitButton?.hideProgress()

        val container = contentContainer

        if (container != null) {
            for (i in 0 until container.childCount) {
                container.getChildAt(i).alpha = 1.0f
            }
        }
    }

    override fun onLoginFailed() {
        // nothing to do here
    }

    override fun onBiometricSuccess() {
        // nothing to do here
    }

    override fun onBiometricFailed() {
        // nothing to do here
    }

    override fun onBiometricError() {
        // nothing to do here
    }

    override fun hideLoading() {
        // FormListener callback; hides the spinner and restores the form's opacity.
        hideProgress()
    }

    /**
     * clears messages set to form fields
     */
    private fun clearFieldError() {
        msisdnField?.clearError()
    }

    /**
     * Sets the appropriate error message to the msisdn field
     *
     * @param fieldName name of the field
     * @param errorType type if the error e.g. invalid
     */
    fun showFieldError(fieldName: String?, errorType: String?, trackError: Boolean) {
        // Only errors for the msisdn field are shown; any other field name is dropped. The message
        // is looked up with the view_password_lost_msisdn_ prefix and the error type.
        if (fieldName == "msisdn") {
            msisdnField?.setError(UiHelpers.getErrorMessage("view_password_lost_msisdn_", errorType, context, trackError))
        }
    }

    private fun createResultSubscriber(key: String?): ApiSubscriber {
        return object : ApiSubscriber(requireContext(), key!!, this@PasswordLost) {
            override fun onNext(o: Any?) {
                val result = o as Result<PWResetOptionData?>?
                super.onNext(result)

                // super.onNext runs first; results after navigateBack are then discarded without
                // hiding the progress.
                if (backRequested) {
                    return
                }

                hideProgress()

                if (result?.response() != null) {
                    // A missing response code becomes -1, which takes the error branch unless
                    // isSuccessCode accepts it.
                    val code: Int = result.response()?.code() ?: -1
                    val data: PWResetOptionData? = result.response()?.body()

                    // Success needs both a success code and a body; if either is missing, the
                    // result goes to onHttpError with the parsed request data.
                    if (ResponseCacheHelper.isSuccessCode(code) && data != null) {
                        UserDataManager.getInstance().pwResetOption = data
                        UserDataManager.getInstance().saveMsisdn(context, data.msisdn)

                        // Example: email and sms both true opens the PasswordLostChoice screen;
                        // email only shows progress again and starts the email reset at once; sms
                        // only starts the SMS reset; both false is reported as an error for this
                        // key.
                        if (data.email && data.sms) {
                            ElraliaFragmentManager.getInstance().replaceFragmentByTag(requireActivity() as AppCompatActivity, "PasswordLostChoice", 41, R.id.formFragment, 1, null, true)
                        } else if (data.email) {
                            showProgress()
                            AccountManager.getInstance().resetPasswordByEmail(requireActivity(), msisdn.orEmpty(), loadingCallback)
                        } else if (data.sms) {
                            startSmsReset()
                        } else {
                            // If no request data can be parsed, no error is shown and only the
                            // progress has been hidden.
                            val requestData: RequestData? = JsonHelper.parseRequestData(result)

                            if (requestData != null) {
                                this@PasswordLost.onHttpError(requireContext(), code, requestData, "SUB_PW_RESET_OPTIONS_GET", true)
                            }
                        }
                    } else {
                        val requestData: RequestData? = JsonHelper.parseRequestData(result)

                        if (requestData != null) {
                            this@PasswordLost.onHttpError(requireContext(), code, requestData, "SUB_PW_RESET_OPTIONS_GET", true)
                        }
                    }
                } else {
                    // With no response at all, the error is reported with code 0.
                    val requestData: RequestData? = JsonHelper.parseRequestData(result)

                    if (requestData != null) {
                        this@PasswordLost.onHttpError(requireContext(), 0, requestData, "SUB_PW_RESET_OPTIONS_GET", true)
                    }
                }
            }
        }
    }

    /**
     * Requests available password reset options
     */
    fun requestPasswordReset(reload: Boolean) {
        showProgress()

        msisdn = msisdnInput?.editableText.toString()

        // Stored options are cleared before asking again, so a failed request leaves none behind.
        UserDataManager.getInstance().pwResetOption = null

        if (!TextUtils.isEmpty(msisdn)) {
            val observable: Observable<*> = ElraliaApiService.getInstance().getPasswordResetOptions(msisdn.orEmpty())

            // reload is passed on to the ApiManager queue together with a key built from this
            // fragment and SUB_PW_RESET_OPTIONS_GET.
            requestManager?.enqueue(observable, createResultSubscriber(requestManager?.buildKey(this, "SUB_PW_RESET_OPTIONS_GET")), reload)
        } else {
            // An empty number goes through onHttpError as 401, whose branch only hides the
            // progress and shows no field error.
            onHttpError(requireContext(), HttpURLConnection.HTTP_UNAUTHORIZED, null, "SUB_PW_RESET_OPTIONS_GET", true)
        }
    }

    private fun onSubmitClick(v: View) {
        hideKeyboard()
        requestPasswordReset(false)
    }

    override fun onHttpError(context: Context, errorCode: Int, errorData: RequestData?, key: String?, trackError: Boolean) {
        hideProgress()

        // A 401 gets no message; every other code goes through handleErrors with the server's
        // error data.
        when (errorCode) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                // nothing to do here
            }
            else -> {
                handleErrors(errorData, "", "", trackError)
            }
        }
    }

    /**
     * Shows per-field errors from the server data when present, or uses the given field name and
     * type when errorData is null. Example: server data with one msisdn error and one error for
     * another field shows only the msisdn message and skips the generic handler.
     */
    private fun handleErrors(errorData: RequestData?, fieldName: String?, errorType: String?, trackError: Boolean) {
        var fieldErrors: List<FormFieldError>? = null

        if (errorData != null) {
            val errors = errorData.error
            if (errors != null) {
                fieldErrors = errors.formFieldErrors
            }

            if (fieldErrors != null) {
                for (fieldError in fieldErrors) {
                    val field = fieldError.field
                    val type = fieldError.type

                    showFieldError(field, type, trackError)
                }
            }
        } else {
            showFieldError(fieldName, errorType, trackError)
        }

        // The generic ResponseCacheHelper handling runs only when no field name was given and no
        // per-field errors came back; an empty list counts as none.
        if (TextUtils.isEmpty(fieldName) && (fieldErrors == null || fieldErrors.isEmpty())) {
            ResponseCacheHelper.handleError(context, errorData, trackError)
        }
    }

    fun startSmsReset() {
        showProgress()

        // Uses the number captured at submit, not the one saved from the options response.
        AccountManager.getInstance().resetPasswordBySms(requireActivity(), msisdn.orEmpty(), false, loadingCallback)
    }

    fun navigateBack() {
        backRequested = true

        // Goes through the activity's back dispatcher, so registered back callbacks run just as
        // for a system back press.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    companion object {
        @Keep
        @JvmStatic
        fun newInstance(subcontentId: Int): PasswordLost {
            // The id is stored in the arguments bundle, which survives recreation and is read back
            // into screenId in onCreateView.
            val fragment = PasswordLost()

            val bundle = Bundle()
            bundle.putInt("SUB_CONTENT", subcontentId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
