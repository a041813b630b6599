/*
 * Drives a login screen with two modes: mode 0 signs in with a phone number and password, and mode
 * 1 requests password reset options for the phone number. Tab clicks, and a one-time pre-draw
 * call, go to onModeSelected. It swaps the visible content, animates the tab indicator and calls
 * updateSubmitButton, which text changes in either field also reach; it enables the button and
 * rebinds its click to login or reset. Both submit paths clear field errors and call showLoading,
 * while onLoginFailed, onHttpError and PasswordResetCallback call hideLoading. Reset results are
 * stored and either start the SMS reset or go back into onHttpError as errors.
 */
package de.elralia.android.ui.fragment.start

import app.service.ElraliaApiService
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.keyboardVisibilityChanges
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import form.FormListener
import app.image.JsonHelper
import app.image.SecurityChecks
import app.session.ScreenMetrics
import de.elralia.android.model.singleton.UserDataManager

import de.elralia.android.BuildConfig
import de.elralia.android.R
import de.elralia.android.model.apimodel.PWResetOptionData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.BiometricHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.BaseToolbarFragment
import de.elralia.android.ui.view.text.CustomProgressButton
import de.elralia.android.ui.view.text.CustomTextInputLayout
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.BuildType

import retrofit2.adapter.rxjava.Result
import login.LoginListener

/**
 * Acts as its own error handler, form listener and login listener, so the API and account calls
 * below receive this fragment as the object they report back to.
 */
class LoginFragment : BaseToolbarFragment(),
    ApiSubscriber.ErrorHandler, FormListener, LoginListener {
    private var hintText: de.elralia.android.ui.view.text.CustomTextView? = null
    private var requestManager: ApiManager? = null
    private var msisdnInputLayout: CustomTextInputLayout? = null
    private var msisdnField: EditText? = null
    private var passwordField: EditText? = null
    private var loginTab: TextView? = null
    private var resetTab: TextView? = null
    private var submitButton: CustomProgressButton? = null
    private var loginContent: View? = null
    private var resetContent: View? = null
    private var forgotPasswordButton: View? = null
    private var helpButton: View? = null

    private var rootLayout: ViewGroup? = null
    private var overlayView: View? = null

    /**
     * Set by showFieldError and read by clearFieldErrors, so the input layout is reset only when
     * an error was actually shown.
     */
    private var hasFieldErrors = false

    private var scrollTarget: View? = null
    private var indicatorView: View? = null
    /**
     * Indicator geometry is read from the tabs once, when each value is still 0, and then reused
     * by every later tab animation.
     */
    private var indicatorStartWidth = 0
    private var indicatorEndWidth = 0
    private var indicatorStartX = 0f

    /**
     * Always this fragment after onCreateView, and passed on to resetPasswordBySms so the reset
     * flow reports back here.
     */
    private var loginListener: FormListener? = null
    /**
     * 0 selects the login form and 1 the reset form, and updateSubmitButton reads it to pick the
     * validation rule and click handler.
     */
    private var mode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops the window content from appearing in screenshots or on non-secure
        // displays; it is set for every build type except the two testing labels.
        if (null != activity && BuildType.DEBUG_RELEASE_TESTING.label != BuildConfig.BUILD_TYPE && BuildType.DEBUG_RELEASE.label != BuildConfig.BUILD_TYPE) {
            if (null != activity) {
                activity!!.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            }
        }


        ScreenTracking.trackScreenView(requireContext(), requireActivity().javaClass.simpleName, this.javaClass.simpleName)

        // Used only by requestPasswordReset, to build the request key and enqueue the call.
        requestManager = ApiManager.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.login_fragment, container, false)

        // The root is kept as a ViewGroup so showLoading and hideLoading can walk its direct
        // children, and it also serves as the snackbar parent.
        rootLayout = view as ViewGroup?
        scrollTarget = view.findViewById(R.id.layout_spacing)
        loginListener = this
        helpButton = view.findViewById(R.id.helpButton)

        overlayView = view.findViewById(R.id.overlay_view)

        // Fill phone field
        val phoneNumber = UserDataManager.getInstance().getMsisdn(context)

        msisdnInputLayout = view.findViewById(R.id.edit_login_field)
        msisdnField = view.findViewById(R.id.edit_login)
        msisdnField?.isSelected = false

        // A stored number is prefilled only when it is non-empty, and setText fires the watcher
        // below only if the watcher is already attached, which it is not at this point.
        if (!TextUtils.isEmpty(phoneNumber))
            msisdnField?.setText(phoneNumber)

        msisdnField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Every edit re-runs the button check, which also rebinds the click handler with the
            // current phone text.
            override fun afterTextChanged(s: Editable) {
                onCredentialsChanged()
            }

        })

        // Password field
        passwordField = view.findViewById(R.id.edit_password)
        passwordField?.isSelected = false
        passwordField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                onCredentialsChanged()
            }

        })
        // Copy, cut and share are removed from the selection menu of the password field only.
        passwordField?.setCustomSelectionActionModeCallback(SelectionActionCallback())


        // Setup view focus handling
        passwordField?.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            onEmailFocusChanged(
                hasFocus
            )
        }

        // The phone field uses onPasswordFocusChanged and the password field onEmailFocusChanged;
        // both add the same bottom padding when focus is gained.
        msisdnField?.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            onPasswordFocusChanged(
                hasFocus
            )
        }

        // Pad the layout while the keyboard is visible
        val keyboardFlow = view.keyboardVisibilityChanges()
        // Each emitted visibility value adds or removes the bottom padding on scrollTarget.
        // Collection ends with the view lifecycle scope.
        viewLifecycleOwner.lifecycleScope.launch {
            keyboardFlow.collect { isKbVisible: Boolean ->
                scrollTarget?.let {
                    setScrollPadding(it, isKbVisible)
                }
            }
        }

        submitButton = view.findViewById(R.id.button_login)

        view.findViewById<View>(R.id.inner).setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        loginContent = view.findViewById(R.id.loginContent)

        forgotPasswordButton = view.findViewById(R.id.loginResetButton)
        forgotPasswordButton?.setOnClickListener { view1: View? ->
            onForgotPasswordClick(
                view1!!
            )
        }

        resetContent = view.findViewById(R.id.loginPasswordContent)


        // Tab buttons
        loginTab = view.findViewById(R.id.loginTabButton)
        resetTab = view.findViewById(R.id.passwordTabButton)

        indicatorView = view.findViewById(R.id.loginTabIndicator)

        indicatorView?.viewTreeObserver
            ?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                // Pre-draw runs after layout, so the tab widths read in onModeSelected(0) are
                // already measured; the listener removes itself so the first-tab setup runs once,
                // and returning true lets the frame draw.
                override fun onPreDraw(): Boolean {
                    // If the activity is not attached yet, the listener stays registered and tries
                    // again on the next pre-draw.
                    if (null != indicatorView && null != activity) {
                        indicatorView?.viewTreeObserver?.removeOnPreDrawListener(this)
                        onModeSelected(0)
                    }
                    return true
                }
            })

        loginTab?.setOnClickListener { view1: View? ->
            onLoginTabClick(
                view1!!
            )
        }
        resetTab?.setOnClickListener{ view2: View? -> onResetTabClick(view2!!)
        }

        hintText = view.findViewById(R.id.selfRegisterSubtitle)
        hintText?.visibility = View.GONE

        return view
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()

        setupHelpButton()
    }

    private fun setupHelpButton() {
        // The button is shown and wired only when biometric login is enabled; otherwise its
        // visibility is left as the layout set it.
        if (BiometricHelper.isBiometricLoginEnabled(context)) {
            helpButton?.visibility = View.VISIBLE
            helpButton?.setOnClickListener({ view: View? -> onHelpClick(view!!) })
        }
    }

    override fun onBiometricError() {
        // Callbacks can arrive after the fragment is detached, so UI work is skipped when there is
        // no activity or the fragment is not added.
        if (null == activity || !this.isAdded) return
        // Re-runs the button setup so biometric login can be started again from the help button.
        setupHelpButton()

        val snackbarText = WordingManager.getInstance().lookup(getString(R.string.biometrics_another_login_method))
        val targetView = activity?.findViewById<View>(R.id.container)

        UiHelpers.showSnackbar(this.rootLayout, targetView, snackbarText, null)
    }

    override fun retryAfterDelay() {
        if (BiometricHelper.isBiometricLoginEnabled(context)) {
            // Waits 100 ms on the main thread before starting the biometric prompt again, and does
            // nothing when biometric login is disabled.
            Handler(Looper.getMainLooper()).postDelayed({ this@LoginFragment.showAccountPicker() }, 100)
        }
    }

    override fun onBiometricSuccess() {
        if (null == activity || !this.isAdded) return

        val snackbarText = WordingManager.getInstance().lookup(getString(R.string.biometrics_nostored_credentials))
        val targetView = activity!!.findViewById<View>(R.id.container)

        UiHelpers.showSnackbar(this.rootLayout, targetView, snackbarText, null)
    }

    override fun onBiometricFailed() {}

    fun getFlatrates() {}

    /**
     * Login results come through this fragment as the listener, so a failure only needs to end the
     * loading state started in submitLogin.
     */
    override fun onLoginFailed() {
        hideLoading()
    }

    /**
     * Show debugger warning.
     */
    private fun showDebuggerWarning() {
        // Built as a dialog bundle with a single main button and shown only while a context is
        // attached.
        val bundle = DialogBundle(
            headline = "Warnung",
            copy = "Mit angeschlossenem Debugger kann die App nicht verwendet werden.",
            buttonMain = "OK"
        ).toBundle()
        context?.let { ctx ->
            DialogManager.showDialog(ctx, bundle, null)
        }
    }

    /**
     * Perform login submit.
     *
     * @param login       username
     * @param password    password
     */
    private fun submitLogin(login: String, password: String) {
        clearFieldErrors()

        // Block the login in an unsafe environment
        if (SecurityChecks.isUnsafeEnvironment) {
            showDebuggerWarning()
        } else {
            showLoading()
            if (null != activity)
                UiHelpers.clearClipboard(activity!!)


            // This fragment is the listener, so a failed login ends in onLoginFailed.
            AccountManager.getInstance().loginWithCredentials(requireActivity(),login, password, this, false, true, true)

        }
    }

    private fun submitPasswordReset() {
        requestPasswordReset()
    }

    private fun updateSubmitButton() {
        if (mode == 0) {
            // Elvis binds tighter than the comparison, so a missing field counts as length 0, and
            // login needs both fields non-empty.
            if (passwordField?.length() ?: 0 <= 0 || msisdnField?.length() ?: 0 <= 0) {
                if (submitButton == null) return
                submitButton!!.isEnabled = false
                return
            }
        }
        if (mode == 1) {
            // Reset mode needs only the phone number.
            if (msisdnField?.length() ?: 0 <= 0) {
                if (submitButton == null) return
                submitButton!!.isEnabled = false
                return
            }
        }

        submitButton?.isEnabled = true

        // The phone text is captured now, but since every edit calls this method again, the bound
        // handler always holds the latest text, while the password is read at click time.
        val username: String = msisdnField?.getText().toString()

        if (mode == 0) {
            submitButton?.btn?.setOnClickListener { view: View? -> onLoginButtonClick(username, view!!) }
        }
        else
            submitButton?.btn?.setOnClickListener { view: View? -> onResetButtonClick(view!!) }
    }

    /**
     * Every HTTP error first ends the loading state, then either marks form fields or falls back
     * to generic handling.
     */
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        key: String?,
        trackError: Boolean
    ) {
        hideLoading()

        // Handle form field errors if present
        handleRequestError(errorData, trackError)
    }

    private fun showLoading() {
        // The overlay catches touches while loading
        overlayView?.isClickable = true

        submitButton?.showProgress()
        if (null == rootLayout) return

        val childCount = rootLayout!!.childCount
        // Only direct children of the root are compared with the button id, so the button keeps
        // full alpha only when it is itself a direct child.
        for (i in 0..<childCount) {
            val child = rootLayout!!.getChildAt(i)
            if (submitButton == null || child!!.id != submitButton!!.id) {
                child!!.alpha = 0.5f
            }
        }
    }

    override fun hideLoading() {
        // The overlay lets touches through again
        overlayView?.isClickable = false

        submitButton?.hideProgress()

        // Alpha is restored for all direct children without exception, undoing showLoading whether
        // or not a child was dimmed.
        if (null == rootLayout) return

        val childCount = rootLayout!!.childCount
        for (i in 0..<childCount) {
            val child = rootLayout!!.getChildAt(i)
            child!!.alpha = 1.0f
        }
    }

    private fun createResetCallback(key: String?): ApiSubscriber {
        // The key must be non-null here; requestPasswordReset only calls this inside a let on the
        // key.
        return PasswordResetCallback(key!!, this, requireContext())
    }

    private fun requestPasswordReset() {
        clearFieldErrors()

        showLoading()

        // An empty phone number skips the request and goes straight to onHttpError with 401 and no
        // data, which hides loading and, since there are no form errors, calls
        // ResponseCacheHelper.handleError.
        val msisdn = msisdnField?.editableText.toString()
        if (!TextUtils.isEmpty(msisdn)) {
            val observable = ElraliaApiService.getInstance().getPasswordResetOptions(msisdn)
            val key = requestManager?.buildKey(this, "SUB_PW_RESET_OPTIONS_GET")
            // When buildKey returns null, nothing is enqueued.
            key?.let { requestManager?.enqueue(observable, createResetCallback(it), false) }
        } else {
            onHttpError(requireContext(), 401, null, "SUB_PW_RESET_OPTIONS_GET", true)
        }
    }

    private fun onEmailFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            scrollTarget?.let {
                setScrollPadding(it, true)
            }
        }
    }

    private fun onPasswordFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            scrollTarget?.let {
                setScrollPadding(it, true)
            }
        }
    }

    /**
     * Adds/removes extra bottom padding to mimic keyboard scroll behaviour.
     *
     * @param target View to pad (layout_spacing)
     * @param addScrollOffset True to add bottom padding
     */
    private fun setScrollPadding(target: View, addScrollOffset: Boolean) {
        val bottom: Int
        if (addScrollOffset) {
            // Half the usable screen height becomes bottom padding; for example, a usable height
            // of 1800 gives 900 px, enough to push the fields above the keyboard.
            val sh = ScreenMetrics.getUsableHeight(context) / 2
            bottom = sh
        } else {
            bottom = 0
        }
        // Only the bottom padding changes; left, top and right are kept as they are.
        target.setPadding(target.paddingLeft, target.paddingTop, target.paddingRight, bottom)
    }

    private fun onLoginTabClick(view: View) {
        onModeSelected(0)
    }

    private fun onCredentialsChanged() {
        updateSubmitButton()
    }

    private fun onResetTabClick(view: View) {
        onModeSelected(1)
    }

    /**
     * Animate the tab selection UI state
     *
     * @param tabIndex selected tab index
     */
    private fun onModeSelected(tabIndex: Int) {
        // Errors from the other mode are cleared before switching, and the mode is stored before
        // updateSubmitButton reads it at the end.
        clearFieldErrors();

        mode = tabIndex
        when (tabIndex) {
            0 -> {
                // The login tab's width and x are captured on the first call, from the pre-draw
                // listener; a width of 0 means they are read again next time.
                if (indicatorEndWidth == 0) {
                    indicatorEndWidth = loginTab?.getWidth() ?: 0
                    indicatorStartX = loginTab?.getX() ?: 0f
                }
                val context = context
                if (context != null) {
                    loginTab?.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
                    loginTab?.setTextAppearance(R.style.LoginFragment_ActiveTabButton)

                    resetTab?.setTextColor(ContextCompat.getColor(context, R.color.colorGray))
                    resetTab?.setTextAppearance(R.style.LoginFragment_InactiveTabButton)
                }
                loginContent?.visibility = View.VISIBLE
                forgotPasswordButton?.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the hidden form's space, so the layout does not
                // jump between tabs.
                resetContent?.visibility = View.INVISIBLE

                // Clear edit fields focus and selection
                passwordField?.clearFocus()
                msisdnField?.clearFocus()

                // The width always runs from indicatorStartWidth to indicatorEndWidth; on the
                // first call the start is still 0, so a 200 px login tab grows the indicator from
                // 0 to 200 px.
                val anim1 = ValueAnimator
                    .ofInt(indicatorStartWidth, indicatorEndWidth)
                val view = indicatorView
                // The indicator must have RelativeLayout parameters; a missing view or other
                // parameter type makes the non-null assertion or cast throw.
                val params = (if (view == null) null else view.getLayoutParams()) as RelativeLayout.LayoutParams?
                anim1.addUpdateListener(WidthAnimatorUpdater(view, params!!))

                val anim2 = ObjectAnimator
                    .ofFloat(indicatorView, "x", indicatorStartX)
                val anim = AnimatorSet()
                // Width and position animate in parallel, so the indicator slides and resizes at
                // once.
                anim.playTogether(anim2, anim1)
                anim.start()
            }

            1 -> {
                // The reset tab's width is cached on the first switch to reset mode and reused
                // afterwards.
                if (indicatorStartWidth == 0) {
                    indicatorStartWidth = resetTab?.getWidth() ?: 0
                }
                val context = context
                if (context != null) {
                    loginTab?.setTextColor(ContextCompat.getColor(context, R.color.colorGray))
                    loginTab?.setTextAppearance(R.style.LoginFragment_InactiveTabButton)
                    resetTab?.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
                    resetTab?.setTextAppearance(R.style.LoginFragment_ActiveTabButton)
                }
                loginContent?.visibility = View.INVISIBLE
                forgotPasswordButton?.visibility = View.INVISIBLE

                resetContent?.visibility = View.VISIBLE


                // Clear edit fields focus/selection
                passwordField?.clearFocus()
                msisdnField?.clearFocus()


                val anim1 = ValueAnimator
                    .ofInt(indicatorStartWidth, indicatorEndWidth)

                val view = indicatorView
                val params = (if (view == null) null else view.getLayoutParams()) as RelativeLayout.LayoutParams?
                anim1.addUpdateListener(WidthAnimatorUpdater(view, params!!))
                // The slide target is the reset tab's current x, and neither animation starts when
                // that tab is missing.
                resetTab?.let {
                    val anim2 = ObjectAnimator
                        .ofFloat(indicatorView, "x", it.getX())
                    val anim = AnimatorSet()
                    anim.playTogether(anim2, anim1)
                    anim.start()
                }
            }
        }

        updateSubmitButton()
    }

    private fun onLoginButtonClick(msisdn: String, view: View) {
        // The phone number comes from the handler bound in updateSubmitButton, and the password is
        // read from its field at click time.
        submitLogin(msisdn, passwordField?.text.toString())
    }

    private fun onResetButtonClick(view: View) {
        submitPasswordReset()
    }

    private fun onForgotPasswordClick(view: View) {
        if (null != msisdnField) {
            // The typed number is stored first, so the next screen can read it from
            // UserDataManager.
            val editable = msisdnField!!.text
            if (null != editable) {
                UserDataManager.getInstance().saveMsisdn(requireContext(), editable.toString())
            }
        }

        NavigationManager.openLoginScreen(
            (activity as AppCompatActivity), "PasswordLost",
            40
        )
    }

    private fun onHelpClick(view: View) {
        // Starts the same biometric authentication as showAccountPicker, with this fragment
        // receiving the biometric callbacks.
        AccountManager.getInstance().startBiometricAuthentication(requireActivity(),0, this)
    }

    private fun showAccountPicker() {
        AccountManager.getInstance().startBiometricAuthentication(requireActivity(),0, this)
    }

    private fun handleRequestError(errorData: RequestData?, trackError: Boolean) {
        val formErrors = errorData?.error?.formFieldErrors
        // Each form field error is shown separately; only when the list is null or empty does the
        // generic handler take over.
        if (!formErrors.isNullOrEmpty()) {
            for (err in formErrors) {
                showFieldError(err.field, err.type, trackError)
            }
        } else {
            // Fall back to generic error handling if no field errors present
            ResponseCacheHelper.handleError(context, errorData, trackError)
        }
    }
    private fun showFieldError(field: String?, type: String?, trackError: Boolean) {
        // The flag is set for any field, but only an msisdn error is shown, on its input layout.
        hasFieldErrors = true

        if (field == "msisdn" && msisdnInputLayout != null) {
            val errorMessage = UiHelpers.getErrorMessage("", type, context, trackError)
            msisdnInputLayout?.showError(errorMessage)
        }
    }

    private fun clearFieldErrors() {
        if (hasFieldErrors) {
            msisdnInputLayout?.resetState()
        }
        hasFieldErrors = false
    }

    /**
     * Selection callback that removes copy, cut and share from the selection menu
     */
    private class SelectionActionCallback : ActionMode.Callback {
        /**
         * Returning true lets the selection menu appear.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Items are removed in the prepare step, which runs each time the menu is shown, so
            // they never appear even after a refresh.
            menu.removeItem(android.R.id.copy)
            menu.removeItem(android.R.id.cut)
            menu.removeItem(android.R.id.shareText)
            return true
        }

        /**
         * Returning false leaves the remaining items, such as paste, to their default handling.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
        }
    }


    private class WidthAnimatorUpdater(private val targetView: View?, private val layoutParams: RelativeLayout.LayoutParams) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(vp: ValueAnimator) {
            // The animator was built with ofInt, so the animated value is an Int; reassigning the
            // parameters makes the view request a new layout at each frame.
            layoutParams.width = vp.getAnimatedValue() as Int
            targetView?.setLayoutParams(layoutParams)
        }
    }

    /**
     * ApiSubscriber for the password reset options request.
     *
     * Saves the returned options and starts the password reset by SMS if SMS is available.
     */
    private class PasswordResetCallback(key: String, private val fragment: LoginFragment, context: Context) : ApiSubscriber(context, key, fragment) {

        /**
         * The incoming object is treated as a Retrofit Result, and a different type would fail the
         * cast.
         */
        public override fun onNext(o: Any?) {
            handleResponse(o as Result<*>?)
        }

        private fun handleResponse(result: Result<*>?) {
            // The base subscriber handles the result first, then loading is ended before any
            // branch runs.
            super.onNext(result)
            fragment.hideLoading()

            if (null != result?.response()) {
                // A missing response code falls back to 400.
                val responseCode = if (null != result.response()) result.response()?.code() ?: 400 else 400
                val responseData: PWResetOptionData? =
                    if (null != result.response()) (result.response()?.body() as PWResetOptionData?) else null

                // The options are used only for a success code with a parsed body; other responses
                // go to onHttpError with their code.
                if (ResponseCacheHelper.isSuccessCode(responseCode) && null != responseData) {
                    val map = HashMap<String, String>()
                    map["o.LoginMethod"] = "sms"
                    TrackingManager.getInstance(context).trackAction("journey:start", map)

                    // The options and the server's number are stored before the SMS reset starts,
                    // so they are in place for the next screens.
                    UserDataManager.getInstance().pwResetOption = responseData
                    // Save msisdn from response
                    UserDataManager.getInstance().saveMsisdn(context, responseData.msisdn)

                    // Start the password reset by SMS if available
                    if (responseData.sms) {
                        val msisdn = responseData.msisdn
                        AccountManager.getInstance().resetPasswordBySms(fragment.requireActivity(),msisdn, false, fragment.loginListener)
                    } else {
                        fragment.onHttpError(
                            context,
                            responseCode,
                            JsonHelper.parseRequestData(result),
                            "SUB_PW_RESET_OPTIONS_GET",
                            true
                        )
                    }
                } else {
                    fragment.onHttpError(
                        context,
                        responseCode,
                        JsonHelper.parseRequestData(result),
                        "SUB_PW_RESET_OPTIONS_GET",
                        true
                    )
                }
            } else {
                // No HTTP response at all is reported with code -1.
                fragment.onHttpError(context, -1, JsonHelper.parseRequestData(result), "SUB_PW_RESET_OPTIONS_GET", true)
            }
        }
    }

    companion object {
        /**
         * Make new fragment instance.
         *
         * @return fragment
         */
        @Keep
        @JvmStatic
        fun newInstance(context: Context): LoginFragment {
            // The fragment gets an empty arguments bundle; the context parameter is not read.
            val args = Bundle()
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
