/*
 * Keeps the login session in SecurePrefs and provides helpers around it. isLoggedIn needs the
 * session cookie value, the refresh token and the nonce to all be non-empty. storeLoginToken
 * writes the first two from a LoginData body. clearSession blanks them again along with branding,
 * avatar and check timestamps, and it also resets AccountManager flags and user data. The
 * remaining functions show snackbars or refresh the visible fragment.
 */
package de.elralia.android.model.singleton

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import de.elralia.android.R
import de.elralia.android.model.apimodel.CodeSendData
import de.elralia.android.model.apimodel.LoginData
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.StatusMessages
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.BaseToolbarFragment
import retrofit2.Response

object SessionHelper {
    /**
     * Concrete ApiSubscriber with no error handler, for callers that only need the shared response
     * handling.
     */
    class ContextSubscriber(
        context: Context,
        key: String
    ) : ApiSubscriber(context, key, null)

    /**
     * With a null context nothing is read, so the result is false. The blank values that
     * clearSession writes also count as empty for TextUtils.isEmpty.
     */
    fun isLoggedIn(context: Context?): Boolean {
        var sessionCookie: String? = null
        var refreshToken: String? = null
        var nonce: String? = null

        if (context != null) {
            val prefs = SecurePrefs
            sessionCookie = prefs.getString(context, "APP_SESSION_COOKIE_VALUE", null)
            refreshToken = prefs.getString(context, "LOGIN_LAST_REFRESH_TOKEN", null)
            nonce = prefs.getString(context, "LAST_X_NONCE", null)
        }

        val isCookieEmpty = TextUtils.isEmpty(sessionCookie)
        val isRefreshEmpty = TextUtils.isEmpty(refreshToken)
        val isNonceEmpty = TextUtils.isEmpty(nonce)

        return !isCookieEmpty && !isRefreshEmpty && !isNonceEmpty
    }

    fun getSmsCounterTime(context: Context?): Int {
        return if (context != null) {
            val prefs = SecurePrefs
            // The same default is returned when the value was never stored and when there is no
            // context.
            prefs.getInt(context, "SMS_COUNTER_TIME", 600000)
        } else {
            600000
        }
    }
    fun storeEmailCounterTime(context: Context, response: Response<*>){
        if (response.body() != null) {
            val responseData: CodeSendData? = response.body() as CodeSendData?
            if (responseData != null) {
                responseData.cooldown
                // The cooldown is multiplied by 1000 before it is stored, so 30 becomes 30000.
                val count = 1000 * responseData.cooldown
                val prefs = SecurePrefs
                prefs.putInt(context, "EMAIL_COUNTER_TIME", count)

            }
        }
    }
    /**
     * Expects a LoginData body. A null body stores nothing, and the nonce is not touched here.
     */
    fun storeLoginToken(context: Context, response: Response<*>){
        if (response.body() != null) {
            val responseData: LoginData? = response.body() as LoginData?
            if (responseData != null) {
                val sessionCookie = responseData.token
                val refreshToken = responseData.refreshToken
                val prefs = SecurePrefs
                prefs.putString(context, "APP_SESSION_COOKIE_VALUE", sessionCookie)
                prefs.putString(context, "LOGIN_LAST_REFRESH_TOKEN", refreshToken)
            }
        }
    }

    fun getUmdid(context: Context): String? {
        return SecurePrefs.getString(context, "TEAVARO_UMDID", null)
    }

    fun setUmdid(context: Context, umdid: String?) {
        SecurePrefs.putString(context, "TEAVARO_UMDID", umdid)
    }

    fun clearSession(context: Context, recentlyVerified: Boolean, accountManager: AccountManager) {
        val store = SecurePrefs
        
        store.putString(context, "APP_SESSION_COOKIE", "")
        store.putString(context, "APP_SESSION_COOKIE_VALUE", "")
        store.putString(context, "APP_SESSION_COOKIE_HOST_URL", "")
        store.putString(context, "LOGIN_LAST_REFRESH_TOKEN", "")
        store.putString(context, "LOGIN_BRAND", "")
        store.putString(context, "AVATAR_ID", "")
        store.putString(context, "AVATAR_URL", "")
        store.putString(context, "LAST_BRANDING_BADGE_IMAGE_URL", "")
        store.putString(context, "LAST_BRANDING_LOGO_IMAGE_URL", "")
        store.putString(context, "LAST_BRANDING_TOPUP_IMAGE_URL", "")
        store.putLong(context, "PAUSED_TARIFF_CHECK_NEXT", 0L)
        store.putLong(context, "LOW_BALANCE_CHECK_NEXT", 0L)
        store.putLong(context, "LOW_VOLUME_CHECK_NEXT", 0L)

        // resetAccount clears the manager's recentlyVerified, so the argument must carry the value
        // read before this call. When that value is true, LAST_X_NONCE is kept.
        setUmdid(context, null)
        resetAccount(context, accountManager)
        if (!recentlyVerified) {
            store.putString(context, "LAST_X_NONCE", "")
        }

        UserDataManager.getInstance().reset()
    }

    /**
     * Clearing sessionFlag lets ApiSubscriber show the restricted-service snackbar again, and
     * false is published as the status message.
     */
    fun resetAccount(context: Context, accountManager: AccountManager) {
        accountManager.sessionFlag = false
        accountManager.recentlyVerified = false
        StatusMessages.publishMessage(context, false)
    }

    fun refreshDetailFragment(context: Context, requestData: RequestData?) {
        // Needs an AppCompatActivity context. It checks R.id.fragment first, then
        // elraliaFrameLayout, and only a BaseToolbarFragment triggers the error handling.
        val activity = context as AppCompatActivity
        val fm = activity.supportFragmentManager
        val friendlyFragment = fm.findFragmentById(R.id.fragment) ?: fm.findFragmentById(R.id.elraliaFrameLayout)

        if (friendlyFragment is BaseToolbarFragment) {
            ResponseCacheHelper.handleError(context, requestData, true)
        }
    }

    fun createSubscriber(key: String, context: Context): ApiSubscriber {
        return ContextSubscriber(context, key)
    }

    fun scheduleLoginHint(context: Context) {
        // Posts the hint to the main thread after a 300 ms delay.
        Handler(Looper.getMainLooper()).postDelayed(
            { showLoginHint(context) },
            300
        )
    }

    fun showLoginHint(context: Context) {
        val accountManager = AccountManager.getInstance()
        // Shows the hint only while the biometrics flag is false. The snackbar goes into
        // main_container, or into the fragment view when that is absent.
        if (!accountManager.isBiometricsAvailable()) {
            val activity = context as Activity
            val container = activity.findViewById<View>(R.id.main_container)
                ?: activity.findViewById(R.id.fragment)

            val snackbarText = WordingManager.getInstance()
                .lookup(context.getString(R.string.wt_login_biometrics_available))

            UiHelpers.showSnackbar(container, activity.findViewById(R.id.navView), snackbarText, null)
        }
    }

    fun showMessage(activity: Activity, message: String?) {
        // Unlike showLoginHint, this always uses the fragment view as the container.
        val container = activity.findViewById<View>(R.id.fragment)
        val bottomNav = activity.findViewById<View>(R.id.navView)
        UiHelpers.showSnackbar(container, bottomNav, message, null)
    }
}
