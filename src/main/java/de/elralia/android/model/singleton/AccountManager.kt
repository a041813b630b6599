/*
 * Runs the account lifecycle: password login, re-login with a stored refresh token, logout,
 * password-reset requests by email or SMS with a local cooldown, and biometric prompts. Each
 * public entry point enqueues an ElraliaApiService request on ApiManager with one of the private
 * ApiSubscriber subclasses. That subscriber then calls back into this singleton to store tokens,
 * route errors through onHttpError and change screens. State is shared through the instance's
 * loginCredential and fragmentListener fields and through SecurePrefs keys such as the reset
 * timers, LOGIN_BIOMETRICS and LOGIN_BIOMETRICS_SELECTED. Biometric results arrive in
 * BiometricCallback, whose mode decides what a success does.
 */
package de.elralia.android.model.singleton

import app.service.ElraliaApiService
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import de.elralia.android.BuildConfig
import de.elralia.android.R
import de.elralia.android.model.apimodel.CodeSendData
import de.elralia.android.model.apimodel.LoginData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers.clearImageCache
import de.elralia.android.ui.activities.BottomNavActivity
import de.elralia.android.ui.activities.MainElraliaActivity
import de.elralia.android.ui.fragment.start.forms.PasswordLostCodeSent
import de.elralia.android.utils.BuildType
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import form.FormListener
import timber.log.Timber
import app.image.JsonHelper
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.adapter.rxjava.Result

/**
 * Callers obtain the single instance through getInstance, because the constructor is private.
 * Implementing ApiSubscriber.ErrorHandler lets the subscribers below send their HTTP failures to
 * onHttpError here.
 */
class AccountManager private constructor() : ApiSubscriber.ErrorHandler {
    /**
     * Counts biometric errors in mode 2. BiometricCallback increments it and, on reaching exactly
     * 5, writes selection 2 to LOGIN_BIOMETRICS_SELECTED.
     */
    var attemptCount: Int = 0
    /**
     * Cleared by loginWithCredentials and logout.
     */
    var loginInProgress: Boolean = false
    var sessionFlag: Boolean = false
    var recentlyVerified: Boolean = false

    /**
     * Holds the password between a login, or the biometric dialog, and a later biometric success.
     * LoginSubscriber sets it from its own copy when the status is below 400. handleLoginResponse
     * and BiometricCallback read it, and clearLoginCredential empties it.
     */
    var loginCredential: String? = null
    /**
     * BiometricCallback notifies this listener of biometric results. The biometric methods replace
     * it only with a non-null argument, while loginWithCredentials overwrites it with whatever it
     * receives, null included.
     */
    var fragmentListener: FormListener? = null
        private set

    /**
     * In-memory copy of the LAST_X_NONCE preference; getXNonce refills it when it is empty.
     */
    private var xNonce: String? = null
    @JvmField
    val subscriptionManager: ApiManager = ApiManager.getInstance()

    /**
     * Requests a reset email unless one for the same msisdn is still inside its cooldown; in that
     * case it only opens the code-sent screen. The cooldown length comes from EMAIL_COUNTER_TIME,
     * which defaults to 600000 ms when unset. The subscriber is built with coordinator false, so a
     * success always takes the code-sent-form branch of handleResetResponse.
     */
    fun resetPasswordByEmail(activity: Activity, msisdn: String, listener: FormListener?) {
        val prefs = SecurePrefs
        val resetPasswordEmailTimer = prefs.getLong(activity, "RESET_PW_EMAIL_TIMER", 0L)
        val countMsisdn = prefs.getString(activity, "LAST_CODE_MSISDN", "")
        val emailCounterTime = prefs.getInt(activity, "EMAIL_COUNTER_TIME", 600000)
        // True while the stored timer lies within the last counter-time milliseconds. With a
        // counter of 600000 and the timer set at time T: at T+300000 the left side is T-300000,
        // which is below T, so the request is skipped. At T+660000 it is T+60000, not below T, so
        // a new mail is sent.
        val waitTime = (System.currentTimeMillis() - emailCounterTime) < resetPasswordEmailTimer

        // All four conditions must hold. A timer of 0 means no cooldown is running, and an empty
        // or different stored number always leads to a fresh request.
        if (resetPasswordEmailTimer > 0 &&
            waitTime &&
            !TextUtils.isEmpty(countMsisdn) &&
            (countMsisdn == msisdn)
        ) {
            // Opens the same tag the SMS path and the success handlers use, with the same 43 value
            // they pass.
            NavigationManager.openLoginScreen(
                activity as AppCompatActivity,
                "FormularPasswordLostSmsSent",
                43
            )
        } else {
            // The timer and number are written before the request is made. A request that then
            // fails clears the timer in ResetEmailSubscriber, so a retry sends again.
            prefs.putLong(activity, "RESET_PW_EMAIL_TIMER", System.currentTimeMillis())
            prefs.putString(activity, "LAST_CODE_MSISDN", msisdn)

            val observable = ElraliaApiService.getInstance().requestPasswordResetEmail(msisdn)
            val manager: ApiManager = ApiManager.getInstance()
            // The key from buildKey registers this subscription in ApiManager. onHttpError later
            // receives only the plain SUB_RESET_EMAIL string, which decides whether a 401 triggers
            // a refresh.
            val subscriberKey: String = manager.buildKey(this, "SUB_RESET_EMAIL")

            val subscriber: ApiSubscriber = this.createResetEmailSubscriber(
                subscriberKey,
                activity,
                false,
                listener
            )
            manager.enqueue(observable, subscriber, false)
        }
    }

    /**
     * Uses the same cooldown check as the email path, but with RESET_PW_SMS_TIMER and
     * SMS_COUNTER_TIME. coordinator is passed through to ResetSmsSubscriber, where it chooses
     * which screen follows a success.
     */
    fun resetPasswordBySms(
        activity: Activity,
        msisdn: String,
        coordinator: Boolean,
        listener: FormListener?
    ) {
        val prefs = SecurePrefs
        val resetPasswordSmsTimer = prefs.getLong(activity, "RESET_PW_SMS_TIMER", 0L)
        val countMsisdn = prefs.getString(activity, "LAST_CODE_MSISDN", "")
        val smsCounterTime = prefs.getInt(activity, "SMS_COUNTER_TIME", 600000)
        // Same window test as the email path. SMS_COUNTER_TIME here is the value the last
        // successful reply wrote, or 600000 ms before any reply.
        val waitTime = (System.currentTimeMillis() - smsCounterTime) < resetPasswordSmsTimer

        if (resetPasswordSmsTimer > 0 &&
            waitTime &&
            !TextUtils.isEmpty(countMsisdn) &&
            (countMsisdn == msisdn)
        ) {
            NavigationManager.openLoginScreen(
                activity as AppCompatActivity,
                "FormularPasswordLostSmsSent",
                43
            )
        } else {
            // The timer and LAST_CODE_MSISDN are set only after a successful SMS response, so a
            // refused request starts no cooldown. An email reset also writes LAST_CODE_MSISDN, so
            // both paths share that key.
            val observable = ElraliaApiService.getInstance().requestPasswordResetSms(msisdn)
            val manager: ApiManager = ApiManager.getInstance()
            val subscriberKey: String = manager.buildKey(this, "SUB_RESET_SMS")

            val subscriber: ApiSubscriber = this.createResetSmsSubscriber(
                subscriberKey,
                activity,
                coordinator,
                listener,
                msisdn
            )
            manager.enqueue(observable, subscriber, false)
        }
    }

    /**
     * Keeps the nonce both in memory and in SecurePrefs, so it is still available after the
     * process restarts. The argument goes to both places unchanged, null included.
     */
    fun saveXNonce(context: Context, xNonce: String?) {
        this.xNonce = xNonce
        SecurePrefs.putString(context, "LAST_X_NONCE", xNonce)
    }

    /**
     * Returns the memory copy when it is non-empty; otherwise it reloads LAST_X_NONCE from
     * SecurePrefs into the field. While the value stays empty, every call reads the preferences
     * again. The context is used only on that reload path.
     */
    fun getXNonce(context: Context?): String? {
        return if (!TextUtils.isEmpty(xNonce)) {
            xNonce
        } else {
            xNonce = SecurePrefs.getString(context, "LAST_X_NONCE", "")
            xNonce
        }
    }

    /**
     * Shows a dialog with one text input, whose texts WordingManager looks up by the resource
     * strings. PasswordDialogListener handles it: a submitted input becomes a password login, and
     * any button press counts as a failed login.
     */
    fun showPasswordForBiometricDialog(activity: Activity, fragmentListener: FormListener) {
        Timber.d("showPasswordForBiometricDialog")
        val listener = PasswordDialogListener(fragmentListener)

        val wordingManager = WordingManager.getInstance()
        val headline = wordingManager.lookup(
            activity.getString(R.string.CustomerPortal_passwordBiometricDialog_headline)
        )
        val copy = wordingManager.lookup(
            activity.getString(R.string.CustomerPortal_passwordBiometricDialog_copy)
        )
        val buttonSecondary = wordingManager.lookup(
            activity.getString(R.string.CustomerPortal_passwordBiometricDialog_buttonSecondary)
        )
        val buttonMain =
            wordingManager.lookup(activity.getString(R.string.CustomerPortal_global_apply))
        val inputLabel = wordingManager.lookup(
            activity.getString(R.string.CustomerPortal_passwordBiometricDialog_inputTitle)
        )

        val bundle = DialogBundle().apply {
            this.headline = headline
            this.copy = copy
            this.buttonMain = buttonMain
            this.buttonSecondary = buttonSecondary
            inputType = 3
            this.inputLabel = inputLabel
        }.toBundle()

        DialogManager.showDialog(activity, bundle, listener)
    }

    /**
     * Asks whether to use biometrics for later logins. A null fragmentListener keeps the one
     * already stored. The credential is copied into the field only when the main button is
     * pressed, so declining leaves loginCredential as it was.
     */
    fun showBiometricLoginDialog(
        activity: Activity,
        loginCredential: String?,
        fragmentListener: FormListener?
    ) {
        if (fragmentListener != null) {
            this.fragmentListener = fragmentListener
        }

        val listener: DialogManager.OnDialogButtonClickListener = object : DialogManager.OnDialogButtonClickListener {
            override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            }

            override fun onButtonClick(activity: Activity, dialogId: String?, button: View) {
                when (button.id) {
                    R.id.dialog_btn_second -> {
                        // Declining stores selection 2, the same value written after five
                        // biometric errors or a dismissed password dialog, and shows a notice that
                        // the default password is used.
                        SecurePrefs.putInt(activity, "LOGIN_BIOMETRICS_SELECTED", 2)
                        val messageBio = WordingManager.getInstance().lookup(
                            activity.getString(R.string.CustomerPortal_global_biometricsUseNoticeDefaultPassword)
                        )
                        SessionHelper.showMessage(activity, messageBio)
                    }

                    R.id.dialog_btn_main -> {
                        this@AccountManager.loginCredential = loginCredential
                        // Mode 2 with a null listener, so startBiometricAuthentication keeps the
                        // fragmentListener stored above and BiometricCallback notifies that one.
                        startBiometricAuthentication(activity, 2, null)
                    }
                }
            }
        }

        val wordingManager = WordingManager.getInstance()
        val headline = wordingManager.lookup(
            activity.getString(R.string.CustomerPortal_global_biometricsPromptDialogHeadline)
        )
        val copy = wordingManager.lookup(
            activity.getString(R.string.CustomerPortal_global_biometricsPromptDialogCopy)
        )
        val buttonSecondary = wordingManager.lookup(
            activity.getString(R.string.CustomerPortal_global_biometricsPromptDialogNoButton)
        )
        val buttonMain = wordingManager.lookup(
            activity.getString(R.string.CustomerPortal_global_biometricsPromptDialogYesButton)
        )

        val bundle = DialogBundle().apply {
            dialogId = null
            this.headline = headline
            this.copy = copy
            this.buttonMain = buttonMain
            this.buttonSecondary = buttonSecondary
        }.toBundle()
        DialogManager.showDialog(activity, bundle, listener)
    }

    /**
     * Shows the system biometric prompt and routes its result to a new BiometricCallback bound to
     * the given mode. The mode also picks the title: 2 gets the prompt title, and every other
     * value gets the use-dialog title. The activity must be a FragmentActivity because it is cast
     * to one for BiometricPrompt. A non-null listener replaces fragmentListener before the prompt
     * appears.
     */
    fun startBiometricAuthentication(
        activity: Activity,
        biometricAuthenticationContext: Int,
        fragmentListener: FormListener?
    ) {
        Timber.d(
            "startBiometricAuthentication() called with: context = [$activity], biometricAuthenticationContext = [$biometricAuthenticationContext]"
        )
        if (fragmentListener != null) {
            this.fragmentListener = fragmentListener
        }
        // Callbacks run on the main thread, so BiometricCallback can start activities and show
        // messages directly.
        val executor = ContextCompat.getMainExecutor(activity)

        val biometricCallback =
            BiometricCallback(biometricAuthenticationContext, this, activity)
        val biometricPrompt = BiometricPrompt(activity as FragmentActivity, executor, biometricCallback)

        val promptInfo: BiometricPrompt.PromptInfo
        if (biometricAuthenticationContext == 2) {
            // The device credential is allowed alongside weak and strong biometrics, so the user
            // can fall back to the screen lock. androidx.biometric rejects a negative button when
            // DEVICE_CREDENTIAL is allowed, so neither builder sets one.
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(
                    WordingManager.getInstance().lookup(
                        activity.getString(R.string.CustomerPortal_global_biometricsPromptTitle)
                    )
                )
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                .build()
        } else {
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(
                    WordingManager.getInstance().lookup(
                        activity.getString(R.string.CustomerPortal_global_biometricsUseDialogTitle)
                    )
                )
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                .build()
        }

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * After this, the next biometric success reads the credential back from LOGIN_BIOMETRICS
     * instead of persisting the field.
     */
    fun clearLoginCredential() {
        this.loginCredential = null
    }

    private fun createLoginSubscriber(
        subscriberKey: String?,
        loginCredential: String?,
        activity: Activity,
        listener: FormListener?,
        showSuccessDialog: Boolean,
        showBiometricDialog: Boolean,
        finishActivity: Boolean
    ): ApiSubscriber {
        return LoginSubscriber(
            activity,
            subscriberKey,
            listener,
            this,
            loginCredential,
            showSuccessDialog,
            showBiometricDialog,
            finishActivity
        )
    }

    /**
     * Handles the reply to loginWithCredentials and carries its flags on. showSuccessDialog and
     * showBiometricDialog go to handleLoginResponse, and finishActivity chooses between clearing
     * the session and telling the listener when the status is an error. A null key throws
     * NullPointerException at construction because of the non-null assertion.
     */
    private class LoginSubscriber(
        private val activity: Activity,
        key: String?,
        private val listener: FormListener?,
        private val accountManager: AccountManager,
        private val loginCredential: String?,
        private val showSuccessDialog: Boolean,
        private val showBiometricDialog: Boolean,
        private val finishActivity: Boolean
    ) : ApiSubscriber(activity, key!!, null) {
        override fun onNext(t: Any?) {
            // Only the Result type is checked at runtime, because the generic argument is erased;
            // a value of any other type fails with ClassCastException.
            handleLoginResult(t as Result<LoginData?>?)
        }

        fun handleLoginResult(result: Result<LoginData?>?) {
            // The base class sees the result first, before any state here changes.
            super.onNext(result)
            // Reset on every reply, whether it succeeds or not.
            SecurePrefs.putBoolean(activity, "HAS_SEEN_INCOMPLETE_DIALOG", false)

            // Hiding the keyboard is best effort: any exception is swallowed, so result handling
            // always continues.
            try {
                val inputManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    (activity.findViewById<View>(android.R.id.content))?.windowToken, 0
                )
            } catch (_: Exception) {
            }

            listener?.hideLoading()

            var handled = false
            if (result != null) {
                val response = result.response()
                if (response != null) {
                    val responseCode = response.code()

                    // Every status under 400, including 3xx, counts as success. The credential
                    // goes into the shared field before handleLoginResponse runs, because that
                    // method reads loginCredential when it saves LOGIN_BIOMETRICS.
                    if (responseCode < 400) {
                        accountManager.loginCredential = loginCredential
                        accountManager.handleLoginResponse(
                            activity,
                            result,
                            response,
                            showSuccessDialog,
                            showBiometricDialog
                        )
                        handled = true
                    } else {
                        Timber.e("Login onNext error! (%d)", responseCode)
                        // Reports the real status with the parsed error body. With key SUB_LOGIN,
                        // a 401 refreshes the detail fragment instead of starting refreshSession.
                        accountManager.onHttpError(
                            activity, responseCode,
                            JsonHelper.parseRequestData(
                                result
                            ), "SUB_LOGIN", true
                        )

                        // finishActivity takes precedence: when it is true, the listener is not
                        // told of the failure.
                        if (finishActivity) {
                            SessionHelper.clearSession(
                                activity,
                                true,
                                AccountManager.getInstance()
                            )
                            handled = true
                        } else if (listener != null) {
                            listener.onLoginFailed()
                            handled = true
                        }
                    }
                }
            }

            // Also reached when an error response had nobody to report it to
            if (!handled) {
                Timber.e("Login onNext error!")
                accountManager.onHttpError(
                    activity, -1,
                    JsonHelper.parseRequestData(null), "SUB_LOGIN", true
                )
            }
        }

        /**
         * For any throwable, a stored selection of 3 falls back to 2, and other values stay as
         * they are. The session is cleared and the listener told every time. onHttpError with -1
         * and hideLoading run only for an HttpException.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            val prefs = SecurePrefs
            val login = prefs.getInt(activity, "LOGIN_BIOMETRICS_SELECTED", 2)
            if (login == 3) {
                prefs.putInt(activity, "LOGIN_BIOMETRICS_SELECTED", 2)
            }

            e.printStackTrace()

            SessionHelper.clearSession(activity, false, AccountManager.getInstance())
            listener?.onLoginFailed()

            if (e is HttpException) {
                accountManager.onHttpError(activity, -1, null, "SUB_LOGIN", true)
                listener?.hideLoading()
            }
        }
    }

    private fun createReLoginSubscriber(
        subscriberKey: String?,
        context: Context,
        runnable: Runnable?
    ): ApiSubscriber {
        return ReLoginSubscriber(context, subscriberKey, this, runnable)
    }

    /**
     * Handles the reply to refreshSession using the context it was given. A success stores the new
     * token from the response and runs the pending runnable. An error status logs out and
     * schedules a login hint. A null result or null response does nothing at all, so the runnable
     * does not run.
     */
    private class ReLoginSubscriber(
        private val appContext: Context,
        key: String?,
        private val accountManager: AccountManager,
        private val runnable: Runnable?
    ) : ApiSubscriber(appContext, key!!, null) {
        override fun onNext(t: Any?) {
            handleReLoginResult(t as Result<LoginData?>?)
        }

        fun handleReLoginResult(result: Result<LoginData?>?) {
            super.onNext(result)

            if (result != null) {
                val response = result.response()
                if (response != null) {
                    if (response.code() < 400) {
                        SessionHelper.storeLoginToken(appContext, response)
                        runnable?.run()
                    } else {
                        // logout casts its context to AppCompatActivity, so this branch relies on
                        // refreshSession having been given such a context.
                        accountManager.logout(appContext, true, false)
                        SessionHelper.scheduleLoginHint(appContext)
                    }
                }
            }
        }

        /**
         * Only an HttpException forces a logout; any other throwable is just logged here.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            Timber.w(e, "ReLogin onError")

            if (e is HttpException) {
                accountManager.logout(appContext, true, false)
                SessionHelper.scheduleLoginHint(appContext)
            }
        }
    }

    /**
     * Starts a password login. The account is reset through SessionHelper before the request goes
     * out. The three flags travel unchanged in LoginSubscriber to the reply. For example,
     * BiometricCallback mode 0 passes (false, true, true) and the password dialog passes (false,
     * false, false).
     */
    fun loginWithCredentials(
        activity: Activity,
        msisdn: String?,
        credential: String?,
        listener: FormListener?,
        showSuccessDialog: Boolean,
        showBiometricDialog: Boolean,
        finishActivity: Boolean
    ) {
        this.fragmentListener = listener
        SessionHelper.resetAccount(activity, AccountManager.getInstance())

        this.loginInProgress = false

        val observable = ElraliaApiService.getInstance().login(msisdn, credential)
        subscriptionManager.enqueue(
            observable,
            this.createLoginSubscriber(
                subscriptionManager.buildKey(this, "SUB_LOGIN"),
                credential,
                activity,
                listener,
                showSuccessDialog,
                showBiometricDialog,
                finishActivity
            ),
            false
        )
    }

    /**
     * Ends the session locally and, when possible, on the server, then restarts at
     * MainElraliaActivity. context must be an AppCompatActivity because it is cast for
     * finishAffinity and the transition. finishActivity only becomes the showDialog extra of the
     * new activity.
     */
    fun logout(context: Context, trackingFlag: Boolean, finishActivity: Boolean) {
        // Cancelled first so that pending replies cannot act on the session being torn down. The
        // server logout below is enqueued after this call, so it is not cancelled by it.
        subscriptionManager.cancelAll()

        val manager: UserDataManager = UserDataManager.getInstance()
        // The server call needs complete user data and a stored session token. The local cleanup
        // below runs in every case, whether or not the call is made.
        if (manager.isComplete()) {
            val sessionToken = SecurePrefs.getString(context, "APP_SESSION_COOKIE_VALUE", "")
            if (!TextUtils.isEmpty(sessionToken)) {
                val observable = ElraliaApiService.getInstance().logout(sessionToken)
                subscriptionManager.enqueue(
                    observable, SessionHelper.createSubscriber(
                        subscriptionManager.buildKey(this, "SUB_LOGOUT"), context
                    ), false
                )
            }
        }

        // The session token has already been read above, before clearSession runs here.
        SessionHelper.clearSession(context, trackingFlag, AccountManager.getInstance())
        manager.reset()

        clearImageCache(context)

        this.loginInProgress = false

        // handleLoginResponse passes apiModel to DeeplinkHandler, so clearing it keeps an old
        // deeplink from running after the next login.
        manager.items = null
        ElraliaFragmentManager.getInstance().apiModel = null

        ((context as AppCompatActivity)).finishAffinity()
        val intent = Intent(context, MainElraliaActivity::class.java)
        intent.putExtra("showDialog", finishActivity)
        context.startActivity(intent)
        (context).overridePendingTransition(R.anim.fade_in, R.anim.fade_in)

        // Resets this preference to 0 only in builds whose type differs from the release label.
        if (BuildType.RELEASE.label != BuildConfig.BUILD_TYPE) {
            SecurePrefs.putLong(context, "VVL_BANNER_CLOSED_CHECK_NEXT", 0L)
        }
    }

    /**
     * Renews the session with the stored refresh token and the user's msisdn; the runnable runs
     * only after a successful reply, in ReLoginSubscriber. A null context returns at once without
     * running the runnable. Without a refresh token, the user is logged out immediately and shown
     * a login hint.
     */
    fun refreshSession(context: Context?, runnable: Runnable?) {
        if (context == null) {
            return
        }

        val lastRefreshToken = SecurePrefs.getString(context, "LOGIN_LAST_REFRESH_TOKEN", "")
        val msisdn = UserDataManager.getInstance().getMsisdn(context)

        if (!TextUtils.isEmpty(lastRefreshToken)) {
            val observable = ElraliaApiService.getInstance().reLogin(lastRefreshToken, msisdn)
            subscriptionManager.enqueue(
                observable,
                this.createReLoginSubscriber(
                    subscriptionManager.buildKey(this, "SUB_RELOGIN"),
                    context,
                    runnable
                ), false)
        } else {
            AccountManager.getInstance().logout(context, true, false)
            SessionHelper.scheduleLoginHint(context)
        }
    }

    /**
     * Routes errors for every subscriber here. For example, a 401 with key SUB_RESET_SMS calls
     * refreshSession with no runnable. A 401 with SUB_LOGIN, SUB_RELOGIN or an empty key refreshes
     * the detail fragment instead, so a rejected re-login does not start another re-login. A 406
     * does nothing. Every other code, including the -1 and 0 used for missing responses, refreshes
     * the detail fragment.
     */
    override fun onHttpError(
        context: Context,
        responseCode: Int,
        data: RequestData?,
        key: String?,
        onErrorCleared: Boolean
    ) {
        if (responseCode == 401) {
            if (!TextUtils.isEmpty(key) && (key != "SUB_LOGIN") && (key != "SUB_RELOGIN")) {
                getInstance().refreshSession(context, null)
            } else {
                SessionHelper.refreshDetailFragment(context, data)
            }
        } else if (responseCode != 406) {
            SessionHelper.refreshDetailFragment(context, data)
        }
    }

    private fun createResetEmailSubscriber(
        subscriberKey: String?,
        activity: Activity,
        coordinator: Boolean,
        listener: FormListener?
    ): ApiSubscriber {
        return ResetEmailSubscriber(activity, subscriberKey, listener, this, coordinator)
    }

    private fun createResetSmsSubscriber(
        subscriberKey: String?,
        activity: Activity,
        coordinator: Boolean,
        listener: FormListener?,
        msisdn: String?
    ): ApiSubscriber {
        return ResetSmsSubscriber(activity, subscriberKey, listener, this, msisdn, coordinator)
    }

    /**
     * Handles the reply to the email reset request; coordinator comes from the caller and is
     * passed on to handleResetResponse.
     */
    private class ResetEmailSubscriber(
        private val activity: Activity,
        key: String?,
        private val listener: FormListener?,
        private val accountManager: AccountManager,
        private val coordinator: Boolean
    ) : ApiSubscriber(activity, key!!, null) {
        override fun onNext(t: Any?) {
            handleResetEmailResult(t as Result<*>?)
        }

        fun handleResetEmailResult(result: Result<*>?) {
            super.onNext(result)
            listener?.hideLoading()

            // Set once a response object exists. Only a null result or a null response falls
            // through to the -1 report below.
            var handled = false
            if (result != null) {
                val response = result.response()

                if (response != null) {
                    handled = true
                    val responseCode = response.code()

                    if (responseCode < 400) {
                        accountManager.handleResetResponse(context, response, coordinator)
                    } else {
                        SecurePrefs.putLong(activity, "RESET_PW_EMAIL_TIMER", 0L)
                        accountManager.onHttpError(
                            activity, responseCode,
                            JsonHelper.parseRequestData(result),
                            "SUB_RESET_EMAIL", true
                        )
                    }
                }
            }

            if (!handled) {
                SecurePrefs.putLong(activity, "RESET_PW_EMAIL_TIMER", 0L)
                accountManager.onHttpError(
                    activity, -1,
                    JsonHelper.parseRequestData(result),
                    "SUB_RESET_EMAIL", true
                )
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            listener?.hideLoading()
            SecurePrefs.putLong(activity, "RESET_PW_EMAIL_TIMER", 0L)

            e.printStackTrace()

            if (e is HttpException) {
                val response = e.response()
                // An HttpException without a response reports code 0, which onHttpError treats
                // like any code other than 401 and 406.
                val responseCode = response?.code() ?: 0
                accountManager.onHttpError(activity, responseCode, null, "SUB_RESET_EMAIL", true)
            }
        }
    }

    /**
     * Handles the SMS reset reply. Unlike the email path there is no fallback report: a null
     * result or null response only hides the loading state.
     */
    private class ResetSmsSubscriber(
        private val activity: Activity,
        key: String?,
        private val listener: FormListener?,
        private val accountManager: AccountManager,
        private val msisdn: String?,
        private val coordinator: Boolean
    ) : ApiSubscriber(activity, key!!, null) {
        override fun onNext(t: Any?) {
            handleResetSmsResult(t as Result<CodeSendData?>?)
        }

        fun handleResetSmsResult(result: Result<CodeSendData?>?) {
            super.onNext(result)
            listener?.hideLoading()

            if (result != null) {
                val response = result.response()

                if (response != null) {
                    val responseCode = response.code()

                    if (responseCode < 400) {
                        val counterTime: Int
                        val codeSendData: CodeSendData? = response.body()
                        // The server's cooldown is in seconds, so 60 becomes 60000 ms. Without a
                        // body, the 600000 ms default applies, the same default that
                        // resetPasswordBySms reads.
                        counterTime =
                            if (codeSendData != null) codeSendData.cooldown * 1000 else 600000

                        val prefs = SecurePrefs
                        // All three keys are written together, so the next resetPasswordBySms
                        // tests this msisdn against the window the server just gave.
                        prefs.putLong(activity, "RESET_PW_SMS_TIMER", System.currentTimeMillis())
                        prefs.putString(activity, "LAST_CODE_MSISDN", msisdn)
                        prefs.putInt(activity, "SMS_COUNTER_TIME", counterTime)

                        // With coordinator set, a CoordinatorFragment is shown in the main
                        // container. Otherwise the code-sent form in the start container is
                        // refreshed if it is visible, or added if not.
                        if (coordinator) {
                            ElraliaFragmentManager.getInstance().showFragment(
                                activity as AppCompatActivity,
                                "CoordinatorFragment",
                                43,
                                R.id.fragmentContainer,
                                1,
                                null
                            )
                        } else {
                            val formularPasswordLostSmsSent =
                                (activity as AppCompatActivity).supportFragmentManager.findFragmentByTag(
                                    "FormularPasswordLostSmsSent"
                                ) as PasswordLostCodeSent?

                            if ((formularPasswordLostSmsSent != null) && formularPasswordLostSmsSent.isVisible) {
                                // A visible form only updates its expiry text, so a resend does
                                // not add a second copy.
                                formularPasswordLostSmsSent.showExpiryText()
                            } else {
                                ElraliaFragmentManager.getInstance().addFragmentByTag(
                                    activity,
                                    "FormularPasswordLostSmsSent",
                                    43,
                                    R.id.fragmentContainerStart, 1, true, null
                                )
                            }
                        }
                    } else {
                        accountManager.onHttpError(
                            activity, responseCode,
                            JsonHelper.parseRequestData(result),
                            "SUB_RESET_SMS", true
                        )
                    }
                }
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            listener?.hideLoading()

            if (e is HttpException) {
                val response = e.response()
                val responseCode = response?.code() ?: 0
                accountManager.onHttpError(activity, responseCode, null, "SUB_RESET_SMS", true)
            }
        }
    }

    /**
     * Success path of the email reset. The counter time is stored from the response before any
     * screen change. context must be an AppCompatActivity in both branches because of the casts.
     * Unlike the SMS path, a hidden or absent code-sent form is replaced rather than added.
     */
    private fun handleResetResponse(
        context: Context,
        response: Response<*>,
        coordinator: Boolean
    ) {
        SessionHelper.storeEmailCounterTime(context, response)

        if (coordinator) {
            ElraliaFragmentManager.getInstance().showFragment(
                context as AppCompatActivity,
                "CoordinatorFragment",
                43,
                R.id.fragmentContainer,
                1,
                null
            )
        } else {
            val activity = context as AppCompatActivity
            val formularPasswordLostSmsSent =
                activity.supportFragmentManager.findFragmentByTag("FormularPasswordLostSmsSent") as PasswordLostCodeSent?

            if ((formularPasswordLostSmsSent != null) && formularPasswordLostSmsSent.isVisible) {
                formularPasswordLostSmsSent.showExpiryText()
            } else {
                ElraliaFragmentManager.getInstance().replaceFragmentByTag(
                    activity,
                    "FormularPasswordLostSmsSent",
                    43,
                    R.id.fragmentContainerStart, 1, null, true
                )
            }
        }
    }

    /**
     * Completes a login reply whose status is below 400. It tracks the start and may post a
     * success message. It then needs both a body and a non-empty msisdn in it; otherwise it
     * reports the error and logs out. On success it saves the user data, the session token and the
     * refresh token. It then either enters the app, when showBiometricDialog is true, or starts
     * the biometric prompt in mode 2.
     */
    private fun handleLoginResponse(
        activity: Activity,
        result: Result<LoginData?>?,
        response: Response<LoginData?>,
        showSuccessDialog: Boolean,
        showBiometricDialog: Boolean
    ) {
        val responseCode = response.code()
        val loginData = HashMap<String, String>()
        loginData.put("o.LoginMethod", "internet password")
        TrackingManager.getInstance(activity)
            .trackButtonClickWithData("journey:start", loginData)

        // The message is posted 500 ms later on the main looper, and only when both flags are
        // true. So neither the biometric login (false, true) nor the dialog login (false, false)
        // shows it.
        if (showSuccessDialog && showBiometricDialog) {
            val keyLoginSuccess = activity.getString(R.string.customerPortal_global_loginSuccess)
            val messageLogin =
                WordingManager.getInstance().lookup(keyLoginSuccess, keyLoginSuccess)
            Handler(Looper.getMainLooper()).postDelayed(
                { SessionHelper.showMessage(activity, messageLogin) }, 500
            )
        }

        val login: LoginData? = response.body()
        var success = false

        if (login != null) {
            success = true

            val msisdn = response.body()?.msisdn

            // An empty msisdn logs out and schedules a hint. success is already true, so the check
            // at the end does not report a second time.
            if (TextUtils.isEmpty(msisdn)) {
                onHttpError(activity, responseCode, JsonHelper.parseRequestData(result), "SUB_LOGIN", true)
                getInstance().logout(activity, true, false)
                SessionHelper.scheduleLoginHint(activity)
            } else {
                if (login != null) {
                    UserDataManager.getInstance().saveLoginData(activity, login)
                }

                val prefs = SecurePrefs
                val token = response.body()?.token
                // The tokens are stored before any navigation; refreshSession later reads
                // LOGIN_LAST_REFRESH_TOKEN.
                prefs.putString(activity, "APP_SESSION_COOKIE_VALUE", token)

                val refreshToken = response.body()?.refreshToken
                prefs.putString(activity, "LOGIN_LAST_REFRESH_TOKEN", refreshToken)

                if (showBiometricDialog) {
                    // LoginSubscriber set loginCredential just before calling here, so the
                    // password of this login is the one saved for later biometric logins.
                    prefs.putString(activity, "LOGIN_BIOMETRICS", loginCredential)
                    activity.startActivity(Intent(activity, BottomNavActivity::class.java))
                    (activity).overridePendingTransition(R.anim.fade_in, R.anim.fade_in)

                    val fragmentManager = ElraliaFragmentManager.getInstance()
                    // Any deeplink kept in apiModel is handled before this activity finishes.
                    if (fragmentManager.apiModel != null) {
                        DeeplinkHandler.handleDeeplink(
                            activity as AppCompatActivity, fragmentManager.apiModel
                        )
                    }
                    (activity).finish()
                } else {
                    // After a plain password login, the biometric prompt follows in mode 2; a
                    // success there shows the connected-password notice.
                    startBiometricAuthentication(activity, 2, fragmentListener)
                }
            }
        }

        // Reached only when the body was null.
        if (!success) {
            Timber.e("Login onNext error! (%d)", responseCode)
            onHttpError(activity, responseCode, JsonHelper.parseRequestData(result), "SUB_LOGIN", true)
            getInstance().logout(activity, true, false)
        }
    }

    /**
     * Receives the BiometricPrompt results for one authenticate call; authMode is the mode given
     * to startBiometricAuthentication. On success, mode 0 logs in with the saved credential, modes
     * 1 and 3 notify the listener, and mode 2 shows a notice. Any other value only updates the
     * preferences.
     */
    private class BiometricCallback(
        private val authMode: Int, private val accountManager: AccountManager,
        private val activity: Activity
    ) :
        BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            Timber.d("Biometric authentication error: %s", errString)

            // On error, only modes 0 and 2 notify the listener, and only mode 2 counts attempts.
            // For example, with attemptCount 4, the next error makes it 5 and sets selection 2. A
            // sixth error makes it 6 and does not write the selection again.
            if (authMode != 0) {
                if ((authMode == 2)) {
                    val fragmentListener = accountManager.fragmentListener
                    if (fragmentListener != null) {
                        fragmentListener.onBiometricError()
                    }

                    val attempt = accountManager.attemptCount
                    accountManager.attemptCount = attempt + 1

                    if (5 == accountManager.attemptCount) {
                        SecurePrefs.putInt(
                            activity, "LOGIN_BIOMETRICS_SELECTED", 2
                        )
                    }
                }
            } else {
                val fragmentListener = accountManager.fragmentListener
                if (fragmentListener != null) {
                    fragmentListener.onBiometricError()
                }
            }
        }

        /**
         * Notifies the listener in every mode.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            Timber.d("Biometric authentication failed")
            val fragmentListener = accountManager.fragmentListener
            if (fragmentListener != null) {
                fragmentListener.onBiometricFailed()
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Timber.d("Biometric authentication succeeded")

            val prefs = SecurePrefs
            // Success always marks selection 1, before the mode is looked at.
            prefs.putInt(activity, "LOGIN_BIOMETRICS_SELECTED", 1)

            // A credential held in memory is persisted. Otherwise the saved one is loaded,
            // possibly null, for the login below.
            if (!TextUtils.isEmpty(accountManager.loginCredential)) {
                prefs.putString(activity, "LOGIN_BIOMETRICS", accountManager.loginCredential)
            } else {
                accountManager.loginCredential =
                    prefs.getString(activity, "LOGIN_BIOMETRICS", null)
            }

            // Only mode 0 uses this, passing it to loginWithCredentials.
            val msisdn = UserDataManager.getInstance().getMsisdn(activity)

            val listener: FormListener?
            if (authMode != 0) {
                when (authMode) {
                    2 -> {
                        val messageUsePw = WordingManager.getInstance().lookup(
                            activity.getString(R.string.CustomerPortal_global_biometricsUseNoticeConnectedPassword)
                        )
                        SessionHelper.showMessage(activity, messageUsePw)
                    }

                    1 -> {
                        listener = accountManager.fragmentListener
                        if (listener != null) {
                            listener.onBiometricSuccess()
                        }
                    }

                    3 -> {
                        listener = accountManager.fragmentListener
                        if (listener != null) {
                            listener.onBiometricSuccess()
                        }
                    }
                }
            } else {
                // In mode 0, the flags (false, true, true) make LoginSubscriber clear the session
                // on an error status. On success, they make handleLoginResponse skip the message,
                // save the credential again and open BottomNavActivity.
                accountManager.loginWithCredentials(
                    activity, msisdn, accountManager.loginCredential,
                    accountManager.fragmentListener, false, true, true
                )
            }
        }
    }

    /**
     * Handles the dialog from showPasswordForBiometricDialog. Both callbacks clear FLAG_SECURE
     * from the activity window.
     */
    private class PasswordDialogListener(private val listener: FormListener) : DialogManager.OnDialogButtonClickListener {
        override fun onInputSubmit(activity: Activity, dialog: Dialog, input: String) {
            dialog.dismiss()
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)

            // The submitted text is the password. All three flags are false, so a successful login
            // leads handleLoginResponse to start the biometric prompt in mode 2 rather than enter
            // the app.
            val msisdn = UserDataManager.getInstance().getMsisdn(activity)
            AccountManager.getInstance()
                .loginWithCredentials(activity, msisdn, input, listener, false, false, false)
        }

        /**
         * Any button, not only a cancel button, counts as a failed login and sets selection 2.
         */
        override fun onButtonClick(activity: Activity, dialogId: String?, view: View) {
            listener.onLoginFailed()
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            SecurePrefs.putInt(activity, "LOGIN_BIOMETRICS_SELECTED", 2)
        }
    }

    /**
     * Kept in the companion object, so the value is shared across the process and is lost when the
     * process ends.
     */
    fun setBiometricsAvailable(available: Boolean) {
        biometricsAvailable = available
    }

    fun isBiometricsAvailable(): Boolean {
        return biometricsAvailable
    }

    fun setUpdateAvailable(isUpdateAvailable: Boolean) {
        Timber.d("update available value set: %s", isUpdateAvailable)
        updateAvailable = isUpdateAvailable
        Timber.d("After update, value is: %s", isUpdateAvailable)
    }

    fun isUpdateAvailable(): Boolean {
        Timber.d("is update available?: %s", updateAvailable)
        return updateAvailable
    }

    /**
     * Holds the lazily created instance and two flags that live in memory only.
     */
    companion object {
        private var instance: AccountManager? = null
        private var biometricsAvailable: Boolean = false
        private var updateAvailable: Boolean = false

        @JvmStatic
        @Synchronized
        fun getInstance(): AccountManager {
            if (instance == null) {
                instance = AccountManager()
            }
            return instance as AccountManager
        }
    }
}
