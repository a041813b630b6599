/*
 * Keeps the app's session state: it sends login, token refresh and password reset requests through
 * the shared ApiManager, and each request's anonymous ApiSubscriber writes tokens, cooldowns and
 * timers into SharedPrefManager and moves the UI between the start and coordinator screens. One
 * instance is created lazily by getInstance, and the subscribers call back into its
 * handleErrorInRequest, logout and deleteUserLoginData, so session state lives both in this
 * object's fields and in preferences. A 401 on an ordinary request triggers refreshLogin, which
 * either stores new tokens or logs out; login and relogin failures only show an error. Password
 * reset requests are throttled per msisdn by a stored timestamp and a server-given cooldown, so
 * repeat taps inside the window reopen the sent screen instead of sending again. Most methods cast
 * their Context to Activity or AppCompatActivity and must be given one.
 */
package de.elralia.android.model.singleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.CodeSendData;
import de.elralia.android.model.apimodel.LoginData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.utils.BannerManager;
import de.elralia.android.model.utils.FingerprintListener;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.RequestUtils;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.TeaserVM;
import de.elralia.android.ui.fragment.CoordinatorFragment;
import de.elralia.android.ui.fragment.FragmentRequestListener;
import de.elralia.android.ui.fragment.start.StartFragment;
import de.elralia.android.ui.fragment.start.forms.PasswordLostEmailSent;
import de.elralia.android.ui.fragment.start.forms.PasswordLostSmsSent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;

import timber.log.Timber;

/**
 * Implements ApiSubscriber.Listener so the subscribers built here route HTTP errors to
 * handleErrorInRequest, and FingerprintListener for the fingerprint callbacks, which here only log
 * their arguments.
 */
public class AccountManager implements ApiSubscriber.Listener, FingerprintListener {
    /**
     * Cooldowns are in milliseconds: 600000 ms is ten minutes, used when no cooldown is stored in
     * preferences or the server response carries none.
     */
    private static final int SMS_COUNTER_TIME_FALLBACK = 600000; // 10 minutes fallback
    private static final int EMAIL_COUNTER_TIME_FALLBACK = 600000; // 10 minutes fallback
    /**
     * Created on the first getInstance call; its concrete class is fixed by the SDK level at that
     * moment.
     */
    private static AccountManager sInstance;
    private final de.elralia.android.model.singleton.ApiManager mManager;
    private List<TeaserVM> mTeaserList = new ArrayList<>();
    /**
     * In-memory copy of the LAST_X_NONCE preference; getCurrentXNonce reads preferences only while
     * this is null or empty.
     */
    private String mCurrentXNonce;
    /**
     * The restricted-mode, update and BMNP flags live only in memory, so they start false in each
     * process; login and deleteUserLoginData clear the restricted ones through
     * resetRestrictedMode.
     */
    private boolean mRestrictedMode;
    private boolean mHasSeenRestrictedMode;
    private boolean mUpdateAvailable;
    private boolean mHasSeenUpdateAvailable;
    private boolean mHasSeenBMNPDialog;
    /**
     * Set by login to the listener of the most recent login attempt.
     */
    FragmentRequestListener mFragmentRequestListener;
    /**
     * Password from the last successful non-redirect login, kept for the fingerprint confirmation
     * step until clearTmpPassword sets it to null.
     */
    String mPassword;

    /**
     * Protected so the SDK-specific subclasses can extend it; callers go through getInstance.
     */
    protected AccountManager() {
        mManager = de.elralia.android.model.singleton.ApiManager.getInstance();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances. SDK 28 or higher gets
     * AccountManagerP, 23 to 27 gets AccountManagerM, anything older gets this base class.
     */
    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sInstance = new AccountManagerP();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sInstance = new AccountManagerM();
            } else {
                sInstance = new AccountManager();
            }

        }
        return sInstance;
    }

    /**
     * Returns the reset-email cooldown in milliseconds: the server value saved by the last
     * successful reset-email request, else ten minutes.
     */
    public static int getEmailCounterTime(Context ctx) {
        return SharedPrefManager.getIntFromPreferencesById(ctx, "EMAIL_COUNTER_TIME", EMAIL_COUNTER_TIME_FALLBACK);
    }

    /**
     * Same as getEmailCounterTime for the SMS cooldown, which is stored only after a successful
     * SMS request.
     */
    public static int getSmsCounterTime(Context ctx) {
        return SharedPrefManager.getIntFromPreferencesById(ctx, "SMS_COUNTER_TIME", SMS_COUNTER_TIME_FALLBACK);
    }

    /**
     * Starts a password login. The flags and password are captured by the subscriber: on a
     * response below 400 it stores tokens and either redirects to CoordinatorFragment (redirect
     * true) or, on SDK 23 and higher, keeps the password and shows the fingerprint confirmation.
     * logoutOnError decides whether a response of 400 or above clears stored login data or reports
     * a fingerprint failure to the listener.
     */
    public void login(final Activity context, String msisdn, String password, final FragmentRequestListener fragmentListener, final boolean showNewPassword, final boolean redirect, final boolean logoutOnError) {
        mFragmentRequestListener = fragmentListener;
        // Restricted mode and its banner are cleared before the request so state from an earlier
        // session does not carry into the new one; context must be an Activity for the banner
        // call.
        resetRestrictedMode(context);
        setHasSeenBMNPDialog(false); // reset the BMNP dialog flag

        Observable<Result<LoginData>> loginObservable = ObservableBuilder.getInstance().getLoginObservable(msisdn, password);
        // The SUB_LOGIN tag in the key is what handleErrorInRequest later uses to tell a failed
        // login apart from an expired token.
        mManager.enqueue(loginObservable, getLoginSubscriber(mManager.generateUniqueKey(this, "SUB_LOGIN"), context, fragmentListener, showNewPassword, password, redirect, logoutOnError), false);
    }

    /**
     * Context must be an AppCompatActivity. setNewNonce true keeps the stored X-nonce; false
     * clears it together with the tokens.
     */
    public void logout(Context context, boolean setNewNonce) {
        // Delete login data
        deleteUserLoginData(context, setNewNonce);

        // Delete cache
        Utils.clearCache(context);

        // get rid of all pending requests
        mManager.unsubscribeAll();

        // The BMNP flag and subscription items are in-memory state that deleteUserLoginData does
        // not reset, so they are cleared here.
        setHasSeenBMNPDialog(false);
        UserDataManager.getInstance().setSubscriptionItems(null);

        // After cleanup, StartFragment is put in R.id.container only when it is not already there,
        // so logging out from the start screen does not replace it with a second copy.
        ElraliaFragmentManager man = ElraliaFragmentManager.getInstance();
        man.cleanup((AppCompatActivity) context);

        if (!(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartFragment)) {
            ElraliaFragmentManager.getInstance().replaceFragment((AppCompatActivity) context, "StartFragment", 50, R.id.container, 2, null);
        }
    }

    /**
     * Exchanges the stored refresh token for new tokens. An empty refresh token means nothing can
     * be refreshed, so the user is logged out keeping the nonce and told by snackbar.
     * loginFinishedRunnable may be null; it runs only after new tokens are saved.
     */
    public void refreshLogin(final Context context, final Runnable loginFinishedRunnable) {
        String lastRefreshToken = SharedPrefManager.getStringFromPreferencesById(context, "LOGIN_LAST_REFRESH_TOKEN", "");
        String msisdn = UserDataManager.getInstance().getMsisdn(context);
        if (!TextUtils.isEmpty(lastRefreshToken)) {
            Observable<Result<LoginData>> reLoginObservable = ObservableBuilder.getInstance().getReLoginObservable(lastRefreshToken, msisdn);
            // Goes through addStart under the SUB_RELOGIN key, which handleErrorInRequest treats
            // like a login, so a 401 on this request does not start another refresh.
            mManager.addStart(reLoginObservable, getReLoginSubscriber(mManager.generateUniqueKey(this, "SUB_RELOGIN"), context, loginFinishedRunnable));
        } else {
            getInstance().logout(context, true);
            showLogoutMessage(context);
        }
    }

    /**
     * Requests a reset email unless one was sent for the same msisdn within the cooldown. The test
     * timer > now - target holds while fewer than target ms have passed: with target 600000 and a
     * timer saved at T, a call at T+300000 checks T > T-300000, passes and only reopens
     * PasswordLostEmailSent, while a call at T+700000 checks T > T+100000, fails and sends again.
     * A timer of 0 or a different msisdn always sends.
     */
    public void resetPWEmail(final Activity context, final String msisdn, final FragmentRequestListener fragmentListener) {
        final long timer = SharedPrefManager.getLongFromPreferencesById(context, "RESET_PW_EMAIL_TIMER", 0);
        final String lastMsisdn = SharedPrefManager.getStringFromPreferencesById(context, "LAST_CODE_MSISDN", "");
        final int target = SharedPrefManager.getIntFromPreferencesById(context, "EMAIL_COUNTER_TIME", EMAIL_COUNTER_TIME_FALLBACK);
        if (timer > 0 && timer > System.currentTimeMillis() - target && !TextUtils.isEmpty(lastMsisdn) && lastMsisdn.equals(msisdn)) {
            // Just show that result already
            ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) context, "PasswordLostEmailSent", 42, R.id.content, 1, true, null);
        } else {
            // Timer and msisdn are saved before the request goes out; the subscriber sets the
            // timer back to 0 on every failure path so the next tap sends again.
            SharedPrefManager.saveLongToPreferences(context, "RESET_PW_EMAIL_TIMER", System.currentTimeMillis());
            SharedPrefManager.saveStringToPreferences(context, "LAST_CODE_MSISDN", msisdn);
            Observable<Result<CodeSendData>> pwResetEmail = ObservableBuilder.getInstance().getPWResetEmail(msisdn);
            de.elralia.android.model.singleton.ApiManager.getInstance().enqueue(pwResetEmail, getResetEmailSubscriber(de.elralia.android.model.singleton.ApiManager.getInstance().generateUniqueKey(this, "SUB_RESET_EMAIL"), context, false, fragmentListener), false);
        }
    }

    /**
     * Same cooldown test as resetPWEmail, using the SMS timer and counter. When the window is
     * still open, isDeepLink picks between replacing the base fragment with CoordinatorFragment
     * and adding the SMS-sent form on R.id.content.
     */
    public void resetPWSms(final Activity context, final String msisdn, final boolean isDeepLink, final FragmentRequestListener fragmentListener) {
        final long timer = SharedPrefManager.getLongFromPreferencesById(context, "RESET_PW_SMS_TIMER", 0);
        final String lastMsisdn = SharedPrefManager.getStringFromPreferencesById(context, "LAST_CODE_MSISDN", "");
        final int target = SharedPrefManager.getIntFromPreferencesById(context, "SMS_COUNTER_TIME", SMS_COUNTER_TIME_FALLBACK);
        if (timer > 0 && timer > System.currentTimeMillis() - target && !TextUtils.isEmpty(lastMsisdn) && lastMsisdn.equals(msisdn)) {
            // Just show that result already
            if (isDeepLink) {
                ElraliaFragmentManager.getInstance().replaceBaseFragment((AppCompatActivity) context, "CoordinatorFragment", 43, R.id.container, 1, null);
            } else {
                ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) context, "FormularPasswordLostSmsSent", 43, R.id.content, 1, true, null);
            }

        } else {
            // Unlike the email flow nothing is saved here; the subscriber stores timer, msisdn and
            // cooldown only after a successful response.
            Observable<Result<CodeSendData>> pwResetSms = ObservableBuilder.getInstance().getPWResetSms(msisdn);
            ApiManager.getInstance().enqueue(pwResetSms, getResetSmsSubscriber(ApiManager.getInstance().generateUniqueKey(this, "SUB_RESET_SMS"), context, isDeepLink, fragmentListener, msisdn), false);
        }
    }

    /**
     * Blanks tokens, brand, avatar and branding image URLs, sets the three next-check times to 0,
     * clears known inbox ids, and sets tracking and marketing back to enabled. The X-nonce in
     * preferences is cleared only when setNewNonce is false; the in-memory mCurrentXNonce is not
     * touched here.
     */
    private void deleteUserLoginData(Context context, boolean setNewNonce) {
        SharedPrefManager.saveStringToPreferences(context, "LOGIN_LAST_TOKEN", "");
        SharedPrefManager.saveStringToPreferences(context, "LOGIN_LAST_REFRESH_TOKEN", "");
        SharedPrefManager.saveStringToPreferences(context, "LOGIN_BRAND", "");

        SharedPrefManager.saveStringToPreferences(context, "AVATAR_ID", "");
        SharedPrefManager.saveStringToPreferences(context, "AVATAR_URL", "");
        SharedPrefManager.saveStringToPreferences(context, "LAST_BRANDING_BADGE_IMAGE_URL", "");
        SharedPrefManager.saveStringToPreferences(context, "LAST_BRANDING_LOGO_IMAGE_URL", "");
        SharedPrefManager.saveStringToPreferences(context, "LAST_BRANDING_TOPUP_IMAGE_URL", "");

        SharedPrefManager.saveLongToPreferences(context, "PAUSED_TARIFF_CHECK_NEXT", 0);
        SharedPrefManager.saveLongToPreferences(context, "LOW_BALANCE_CHECK_NEXT", 0);
        SharedPrefManager.saveLongToPreferences(context, "LOW_VOLUME_CHECK_NEXT", 0);
        SharedPrefManager.saveStringToPreferences(context, "KNOWN_INBOX_IDS", "");

        SharedPrefManager.saveStringToPreferences(context, "TEAVARO_UMDID", null);

        // Reset the tracking setting
        SharedPrefManager.saveBooleanToPreferences(context, "TRACKING_ENABLED", true);
        SharedPrefManager.saveBooleanToPreferences(context, "MARKETING_ENABLED", true);

        // Context must be an Activity here, since resetRestrictedMode casts it to hide the banner.
        resetRestrictedMode(context);

        if (!setNewNonce) {
            SharedPrefManager.saveStringToPreferences(context, "LAST_X_NONCE", "");
        }

        // In-memory user data is cleared last, after all preference writes.
        UserDataManager.getInstance().clearAllUserData();
    }

    public boolean isLoggedIn(Context context) {
        boolean hasToken = !TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(context, "LOGIN_LAST_TOKEN", null));
        boolean hasRefreshToken = !TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(context, "LOGIN_LAST_REFRESH_TOKEN", null));
        boolean hasXNonce = !TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(context, "LAST_X_NONCE", null));

        // True only when token, refresh token and X-nonce are all non-empty; a missing key reads
        // as null, which TextUtils.isEmpty counts as empty.
        return !(!hasToken || !hasRefreshToken || !hasXNonce);
    }

    /**
     * Called from login and deleteUserLoginData; clears both restricted-mode flags and hides the
     * banner through the Activity.
     */
    private void resetRestrictedMode(Context context) {
        setHasSeenRestrictedMode(false);
        setRestrictedMode(false);

        // Hide the restricted mode banner
        BannerManager.showRestrictedBanner((Activity) context, false);
    }

    /**
     * Builds the SUB_LOGIN subscriber. onNext splits into a code below 400 with a body, below 400
     * without a body, and 400 or above; a null Result or response is reported as code -1.
     */
    @NonNull
    private ApiSubscriber<Result<LoginData>> getLoginSubscriber(String subscriberKey, final Activity context, final FragmentRequestListener fragmentListener, final boolean showNewPassword, final String password, final boolean redirect, final boolean logoutOnError) {
        return new ApiSubscriber<Result<LoginData>>(context, subscriberKey, null) {
            @Override
            public void onError(Throwable e) {
                // Any thrown error wipes stored login data including the X-nonce (setNewNonce
                // false); only an HttpException also reports the error and calls the listener's
                // onRequestFinished.
                super.onError(e);
                e.printStackTrace();
                deleteUserLoginData(context, false);
                if (e instanceof HttpException) {
                    handleErrorInRequest(context, -1, null, "SUB_LOGIN");
                    if (fragmentListener != null) {
                        fragmentListener.onRequestFinished();
                    }
                }
            }

            @Override
            public void onNext(Result<LoginData> t) {
                super.onNext(t);
                // reset incomplete profile dialog after login
                SharedPrefManager.saveBooleanToPreferences(context, "HAS_SEEN_INCOMPLETE_DIALOG", false);

                // Hiding the keyboard is best effort: if the content view lookup or the system
                // service fails, the exception is swallowed and the response is still handled.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(context.findViewById(android.R.id.content).getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    // ignore
                }

                // The listener hears onRequestFinished before the response code is checked, so it
                // is called on success and on HTTP failure alike.
                if (fragmentListener != null) {
                    fragmentListener.onRequestFinished();
                }
                if (t != null && t.response() != null) {
                    if (t.response().code() < 400) {
                        LoginData item = t.response().body();

                        // The success snackbar is posted 500 ms later on this thread's looper;
                        // showSnackbarMessage only shows it if CoordinatorFragment is then in
                        // R.id.container, which the redirect further down puts there.
                        if (showNewPassword && redirect) {
                            final String errorText = context.getString(R.string.formular_pw_lost_success);
                            final String errorString = WordingManager.getInstance().lookup(errorText, errorText);
                            new Handler().postDelayed(() -> showSnackbarMessage(context, errorString), 500);
                        }

                        if (item != null) {
                            // A response below 400 whose body has no msisdn is handled as a failed
                            // login: the error is shown, the user logged out keeping the nonce and
                            // told by snackbar.
                            if (TextUtils.isEmpty(item.getMsisdn())) {
                                handleErrorInRequest(context, t.response().code(), null, "SUB_LOGIN");
                                getInstance().logout(context, true);
                                showLogoutMessage(context);
                            } else {

                                TrackingManager trackingManager = TrackingManager.getInstance(context);

                                // A non-null listener selects the loginSuccess states and a null
                                // one the loginViaSMS states; user types other than PUC, PUA and
                                // MMO are not tracked.
                                switch (item.getUserType()) {
                                    case "PUC":
                                        if (fragmentListener != null) {
                                            trackingManager.track(TrackingState.loginSuccessTypePUC);
                                        } else {
                                            trackingManager.track(TrackingState.loginViaSMSSuccessTypePUC);
                                        }
                                        break;
                                    case "PUA":
                                        if (fragmentListener != null) {
                                            trackingManager.track(TrackingState.loginSuccessTypePUA);
                                        } else {
                                            trackingManager.track(TrackingState.loginViaSMSSuccessTypePUA);
                                        }
                                        break;
                                    case "MMO":
                                        if (fragmentListener != null) {
                                            trackingManager.track(TrackingState.loginSuccessTypeMMO);
                                        } else {
                                            trackingManager.track(TrackingState.loginViaSMSSuccessTypeMMO);
                                        }
                                        break;
                                }

                                // User data is read from the body first, then both tokens from the
                                // same body are stored.
                                UserDataManager.getInstance().readLoginData(context, item);
                                SharedPrefManager.saveStringToPreferences(context, "LOGIN_LAST_TOKEN", t.response().body().getToken());
                                SharedPrefManager.saveStringToPreferences(context, "LOGIN_LAST_REFRESH_TOKEN", t.response().body().getRefreshToken());
                                // Redirect to coordinator fragment
                                if (redirect) {
                                    SharedPrefManager.saveStringToPreferences(context, "LOGIN_FINGERPRINT", password);
                                    ElraliaFragmentManager.getInstance().replaceBaseFragment((AppCompatActivity) context, "CoordinatorFragment", 60, R.id.container, 1, null);
                                } else {
                                    // Without redirect the password is kept in mPassword and the
                                    // fingerprint confirmation is shown with context 2; below SDK
                                    // 23 nothing more happens.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        mPassword = password;
                                        showConfirmFingerprintDialog(context, 2);
                                    }
                                }
                            }
                        } else {
                            // A response below 400 with no body logs out keeping the nonce, but
                            // unlike the empty-msisdn case shows no logout snackbar.
                            Timber.e("Login onNext error! (%d)", t.response().code());
                            handleErrorInRequest(context, t.response().code(), null, "SUB_LOGIN");
                            getInstance().logout(context, true);
                        }
                    } else {
                        Timber.e("Login onNext error! (%d)", t.response().code());
                        // For codes of 400 and above the parsed error body is passed on; showError
                        // only displays it when CoordinatorFragment is in R.id.container.
                        handleErrorInRequest(context, t.response().code(), GsonUtils.parseErrorBody(t), "SUB_LOGIN");
                        // With logoutOnError the stored login data is cleared but the nonce kept
                        // and the UI is left as it is; otherwise a non-null listener gets
                        // onFingerprintRequestFailed on SDK 23 and up, which is the path a wrong
                        // password from showPasswordForFingerprintDialog takes.
                        if (logoutOnError) {
                            deleteUserLoginData(context, true);
                        } else {
                            if (fragmentListener != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    fragmentListener.onFingerprintRequestFailed();
                                }
                            }
                        }
                    }
                } else {
                    // No Result or no response: reported as code -1 without a body, and no login
                    // data is cleared.
                    Timber.e("Login onNext error!");
                    handleErrorInRequest(context, -1, null, "SUB_LOGIN");
                }
            }
        };
    }

    /**
     * Only logs its arguments; the login subscriber calls it with fingerprintContext 2 after a
     * non-redirect login.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showConfirmFingerprintDialog(Activity context, int fingerprintContext) {
        Timber.d("showConfirmFingerprintDialog() called with: context = [" + context + "], fingerprintContext = [" + fingerprintContext + "]");
    }

    /**
     * Builds the SUB_RELOGIN subscriber. A response below 400 stores both new tokens, then runs
     * loginFinishedRunnable if given; a code of 400 or above, or an HttpException in onError, logs
     * out keeping the nonce and shows the auto-logout snackbar. Other errors and a null Result or
     * response change nothing.
     */
    @NonNull
    private ApiSubscriber<Result<LoginData>> getReLoginSubscriber(String subscriberKey, final Context context, final Runnable loginFinishedRunnable) {
        return new ApiSubscriber<Result<LoginData>>(context, subscriberKey, null) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Timber.d(e, "ReLogin onError");
                if (e instanceof HttpException) {
                    logout(context, true);
                    showLogoutMessage(context);
                }
            }

            @Override
            public void onNext(Result<LoginData> t) {
                super.onNext(t);
                if (t != null && t.response() != null) {
                    if (t.response().code() < 400) {
                        SharedPrefManager.saveStringToPreferences(context, "LOGIN_LAST_TOKEN", t.response().body().getToken());
                        SharedPrefManager.saveStringToPreferences(context, "LOGIN_LAST_REFRESH_TOKEN", t.response().body().getRefreshToken());
                        if (loginFinishedRunnable != null) {
                            loginFinishedRunnable.run();
                        }
                    } else {
                        logout(context, true);
                        showLogoutMessage(context);
                    }
                }
            }
        };
    }

    /**
     * Posts the auto-logout snackbar 300 ms later and skips it while hasSeenUpdateAvailable is
     * true. It anchors to R.id.content and falls back to R.id.container when that lookup returns
     * null; context must be an Activity.
     */
    private void showLogoutMessage(final Context context) {
        new Handler().postDelayed(() -> {
            if (!getInstance().hasSeenUpdateAvailable()) {
                View currentFragmentView = ((Activity) context).findViewById(R.id.content);
                if (currentFragmentView == null) {
                    currentFragmentView = ((Activity) context).findViewById(R.id.container);
                }

                final String logoutText = context.getString(R.string.snackbar_auto_logout);
                final String logoutMessage = WordingManager.getInstance().lookup(logoutText);
                Utils.showSnackBar(currentFragmentView, logoutMessage, "");
            }
        }, 300);
    }

    /**
     * Builds the SUB_RESET_EMAIL subscriber. Every failure path sets RESET_PW_EMAIL_TIMER to 0,
     * undoing the timestamp resetPWEmail saved before sending; success stores the server cooldown
     * that resetPWEmail reads as the next window.
     */
    @NonNull
    private ApiSubscriber<Result<CodeSendData>> getResetEmailSubscriber(String subscriberKey, final Activity context, final boolean isDeepLink, final FragmentRequestListener fragmentListener) {
        return new ApiSubscriber<Result<CodeSendData>>(context, subscriberKey, null) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (fragmentListener != null) {
                    fragmentListener.onRequestFinished();
                }
                // A failed request clears the timer, so a retry sends again.
                SharedPrefManager.saveLongToPreferences(context, "RESET_PW_EMAIL_TIMER", 0);
                e.printStackTrace();
                if (e instanceof HttpException) {
                    // The status code from the exception's response is passed on, so a 401 here
                    // counts as an expired token and starts refreshLogin.
                    int responseCode = ((HttpException) e).response().code();
                    handleErrorInRequest(context, responseCode, null, "SUB_RESET_EMAIL");
                }
            }

            @Override
            public void onNext(Result<CodeSendData> t) {
                super.onNext(t);
                if (fragmentListener != null) {
                    fragmentListener.onRequestFinished();
                }
                if (t != null && t.response() != null) {
                    if (t.response().code() < 400) {
                        final CodeSendData codeSendData = t.response().body();

                        final int cooldown;
                        if (codeSendData.getCooldown() != null) {
                            // The server cooldown is in seconds: a cooldown of 120 is stored as
                            // 120000 ms, so a repeat request for the same msisdn within two
                            // minutes only reopens the sent screen.
                            cooldown = codeSendData.getCooldown() * 1000;
                        } else {
                            // in case we run into a NullPointerException here, just do NOT crash and use 10min as fallback.
                            cooldown = EMAIL_COUNTER_TIME_FALLBACK;
                        }
                        SharedPrefManager.saveIntToPreferences(context, "EMAIL_COUNTER_TIME", cooldown);

                        // resetPWEmail passes false, so requests started there take the else
                        // branch.
                        if (isDeepLink) {
                            ElraliaFragmentManager.getInstance().replaceBaseFragment((AppCompatActivity) context, "CoordinatorFragment", 42, R.id.container, 1, null);
                        } else {
                            PasswordLostEmailSent fragment = (PasswordLostEmailSent) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("PasswordLostEmailSent");
                            // A sent screen that is already visible is refreshed in place rather
                            // than added a second time.
                            if (fragment != null && fragment.isVisible()) {
                                fragment.update();
                            } else {
                                ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) context, "PasswordLostEmailSent", 42, R.id.content, 1, true, null);
                            }
                        }
                    } else {
                        SharedPrefManager.saveLongToPreferences(context, "RESET_PW_EMAIL_TIMER", 0);
                        handleErrorInRequest(context, t.response().code(), GsonUtils.parseErrorBody(t), "SUB_RESET_EMAIL");
                    }
                } else {
                    SharedPrefManager.saveLongToPreferences(context, "RESET_PW_EMAIL_TIMER", 0);
                    handleErrorInRequest(context, -1, null, "SUB_RESET_EMAIL");
                }
            }
        };
    }

    /**
     * Builds the SUB_RESET_SMS subscriber. Failures store nothing, since resetPWSms saved no
     * timer; a response below 400 stores the timer, msisdn and cooldown that the next resetPWSms
     * call checks. A null Result or response is ignored and shows no error.
     */
    @NonNull
    private ApiSubscriber<Result<CodeSendData>> getResetSmsSubscriber(String subscriberKey, final Activity context, final boolean isDeepLink, final FragmentRequestListener fragmentListener, final String msisdn) {
        return new ApiSubscriber<Result<CodeSendData>>(context, subscriberKey, null) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (fragmentListener != null) {
                    fragmentListener.onRequestFinished();
                }
                if (e instanceof HttpException) {
                    // As in the email flow, a 401 leads to refreshLogin because SUB_RESET_SMS is
                    // not a login key.
                    int responseCode = ((HttpException) e).response().code();
                    handleErrorInRequest(context, responseCode, null, "SUB_RESET_SMS");
                }
            }

            @Override
            public void onNext(Result<CodeSendData> t) {
                super.onNext(t);
                if (fragmentListener != null) {
                    fragmentListener.onRequestFinished();
                }
                // Handle response
                if (t != null && t.response() != null) {
                    if (t.response().code() < 400) {
                        final CodeSendData codeSendData = t.response().body();
                        final int cooldown;
                        if (codeSendData.getCooldown() != null) {
                            // Seconds times 1000, as in the email flow; a missing cooldown falls
                            // back to ten minutes.
                            cooldown = codeSendData.getCooldown() * 1000;
                        } else {
                            // in case we run into a NullPointerException here, just do NOT crash and use 10min as fallback.
                            cooldown = SMS_COUNTER_TIME_FALLBACK;
                        }
                        // The timer starts only once the code is sent, so a refused request can be retried.
                        SharedPrefManager.saveLongToPreferences(context, "RESET_PW_SMS_TIMER", System.currentTimeMillis());
                        // LAST_CODE_MSISDN is shared with the email flow, so a successful SMS
                        // request for another number also ends the email throttle's msisdn match.
                        SharedPrefManager.saveStringToPreferences(context, "LAST_CODE_MSISDN", msisdn);
                        SharedPrefManager.saveIntToPreferences(context, "SMS_COUNTER_TIME", cooldown);
                        if (isDeepLink) {
                            ElraliaFragmentManager.getInstance().replaceBaseFragment((AppCompatActivity) context, "CoordinatorFragment", 43, R.id.container, 1, null);
                        } else {
                            PasswordLostSmsSent fragment = (PasswordLostSmsSent) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FormularPasswordLostSmsSent");
                            // A visible SMS-sent form is refreshed in place instead of being added
                            // again.
                            if (fragment != null && fragment.isVisible()) {
                                fragment.update();
                            } else {
                                ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) context, "FormularPasswordLostSmsSent", 43, R.id.content, 1, true, null);
                            }
                        }
                    } else {
                        handleErrorInRequest(context, t.response().code(), GsonUtils.parseErrorBody(t), "SUB_RESET_SMS");
                    }
                }
            }
        };
    }

    /**
     * Only logs; the password argument is not used.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showSuggestFingerprintDialog(Activity context, String password) {
        Timber.d("showSuggestFingerprintDialog() called with: context = [" + context + "]");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void scanFingerprint(Activity context, Dialog dialog, int fingerprintContext, FragmentRequestListener fragmentlistener) {
        Timber.d("scanFingerprint() called with: context = [" + context + "], dialog = [" + dialog + "], fingerprintContext = [" + fingerprintContext + "], fragmentlistener = [" + fragmentlistener + "]");
    }

    /**
     * Asks for the password as a fallback for fingerprint. Submitting dismisses the dialog and
     * logs in again for the stored msisdn with showNewPassword, redirect and logoutOnError all
     * false, so success leads to the fingerprint confirmation on SDK 23 and up and a code of 400
     * or above to onFingerprintRequestFailed. The other button reports the failure directly, so
     * fragmentListener must not be null.
     */
    public void showPasswordForFingerprintDialog(final Activity activity, final FragmentRequestListener fragmentListener) {
        Timber.d("showPasswordForFingerprintDialog");

        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(Activity context, String inputText, View v) {
                fragmentListener.onFingerprintRequestFailed();
                TrackingManager.getInstance(context).track(TrackingState.fingerprintDialogPasswordCancel);
            }

            @Override
            public void onInputSubmit(Activity context, Dialog dialog, String inputText) {
                dialog.dismiss();
                TrackingManager.getInstance(context).track(TrackingState.fingerprintDialogPasswordConfirm);
                String msisdn = UserDataManager.getInstance().getMsisdn(context);
                AccountManager.getInstance().login(context, msisdn, inputText, fragmentListener, false, false, false);
            }
        };

        // Each label is a string resource passed through WordingManager.lookup before it reaches
        // the dialog bundle.
        String headline = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_request_password_headline));
        String copy = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_request_password_copy_fingerprint));
        String buttonMain = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_request_password_confirm));
        String buttonSecondary = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_request_password_cancel));
        String inputLabel = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_request_password_label));

        Bundle bundle = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(buttonSecondary)
                .setButtonSecondary(buttonMain)
                .setInputType(3)
                .setInputLabel(inputLabel)
                .build();
        DialogManager.showDialog(activity, bundle, listener);

        TrackingManager.getInstance(activity).track(TrackingState.fingerprintDialogPassword);
    }

    /**
     * Returns the cached nonce when non-empty, else loads it from preferences into the cache; an
     * empty stored value is read again on the next call because the empty check fails once more.
     */
    public String getCurrentXNonce(Context context) {
        if (!TextUtils.isEmpty(mCurrentXNonce)) {
            return mCurrentXNonce;
        } else {
            mCurrentXNonce = SharedPrefManager.getStringFromPreferencesById(context, "LAST_X_NONCE", "");
            return mCurrentXNonce;
        }
    }

    /**
     * Updates memory and preferences together so getCurrentXNonce and isLoggedIn see the same
     * nonce.
     */
    public void saveNewXNonce(Context context, String xNonce) {
        mCurrentXNonce = xNonce;
        SharedPrefManager.saveStringToPreferences(context, "LAST_X_NONCE", xNonce);
    }

    /**
     * Stored under the same key that deleteUserLoginData sets to null on logout.
     */
    public void saveUMDID(Context context, String umdidString) {
        SharedPrefManager.saveStringToPreferences(context, "TEAVARO_UMDID", umdidString);
    }

    @Nullable
    public String getUMDID(Context context) {
        // Null when nothing is stored under the key.
        return SharedPrefManager.getStringFromPreferencesById(context, "TEAVARO_UMDID", null);
    }

    public boolean isRestrictedMode() {
        return mRestrictedMode;
    }

    public void setRestrictedMode(boolean restrictedMode) {
        this.mRestrictedMode = restrictedMode;
    }

    public boolean hasSeenRestrictedMode() {
        return mHasSeenRestrictedMode;
    }

    public void setHasSeenRestrictedMode(boolean hasSeenRestrictedMode) {
        this.mHasSeenRestrictedMode = hasSeenRestrictedMode;
    }

    public boolean isUpdateAvailable() {
        return mUpdateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        mUpdateAvailable = updateAvailable;
    }

    /**
     * showLogoutMessage checks this and suppresses the auto-logout snackbar while it is true.
     */
    public boolean hasSeenUpdateAvailable() {
        return mHasSeenUpdateAvailable;
    }

    public void setHasSeenUpdateAvailable(boolean hasSeenUpdateAvailable) {
        mHasSeenUpdateAvailable = hasSeenUpdateAvailable;
    }

    public boolean hasSeenBMNPDialog() {
        return mHasSeenBMNPDialog;
    }

    /**
     * login and logout both set this back to false.
     */
    public void setHasSeenBMNPDialog(boolean hasSeenBMNPDialog) {
        mHasSeenBMNPDialog = hasSeenBMNPDialog;
    }

    /**
     * Returns the field itself, so additions by one caller are seen by every other caller.
     */
    public List<TeaserVM> getTeaserList() {
        return mTeaserList;
    }

    /**
     * Shows the error only when CoordinatorFragment fills R.id.container; on other screens errors
     * sent here are not displayed.
     */
    private void showError(Context context, RequestData requestData) {
        if (((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.container) instanceof CoordinatorFragment) {
            RequestUtils.showErrorResponse(context, requestData);
        }
    }

    /**
     * Does nothing unless CoordinatorFragment is in R.id.container, which is why the login success
     * message is posted with a delay.
     */
    void showSnackbarMessage(Activity context, String errorString) {
        Fragment topFragment = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.container);
        if (topFragment instanceof CoordinatorFragment) {
            Utils.showSnackBar(topFragment.getView(), errorString, null);
        }
    }

    /**
     * Drops the password kept by a non-redirect login.
     */
    public void clearTmpPassword() {
        mPassword = null;
    }

    /**
     * Error route for the subscribers here. A 401 with SUB_LOGIN, SUB_RELOGIN or an empty key only
     * shows the error, as a refresh token cannot repair a failed login; a 401 with SUB_RESET_EMAIL
     * or SUB_RESET_SMS calls refreshLogin with no runnable; any other code, including -1 for a
     * missing response, only shows the error.
     */
    @Override
    public void handleErrorInRequest(Context parentContext, int responseCode, RequestData requestData, String subscriberKey) {
        if (responseCode == 401) {
            if (TextUtils.isEmpty(subscriberKey) || subscriberKey.equals("SUB_LOGIN") || subscriberKey.equals("SUB_RELOGIN")) {
                showError(parentContext, requestData);
            } else {
                // 401 - invalid token
                getInstance().refreshLogin(parentContext, null);
            }
        } else {
            // other codes - only show errors
            showError(parentContext, requestData);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFingerprintSuccess(Activity context, Dialog dialog, int fingerprintContext) {
        Timber.d("onFingerprintSuccess() called with: context = [" + context + "], dialog = [" + dialog + "], fingerprintContext = [" + fingerprintContext + "]");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFingerprintError(Activity context, Dialog dialog, int fingerprintContext) {
        Timber.d("onFingerprintError() called with: context = [" + context + "], dialog = [" + dialog + "], fingerprintContext = [" + fingerprintContext + "]");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFingerprintFailed(Activity context, Dialog dialog, int fingerprintContext) {
        Timber.d("onFingerprintFailed() called with: context = [" + context + "], dialog = [" + dialog + "], fingerprintContext = [" + fingerprintContext + "]");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void stopFingerprintScan() {
        Timber.d("stopFingerprintScan() called");
    }
}
