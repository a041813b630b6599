/*
 * Decorates every outgoing request before it is sent. It sets a Cache-Control max-age of maxAge
 * seconds and fixed Accept, User-Agent, X-Identifier and X-Build headers. It adds a fresh random
 * X-Transaction-ID on each call. When available, it also adds an X-Nonce from AccountManager and a
 * Bearer Authorization taken from the stored APP_SESSION_COOKIE_VALUE. All headers are collected
 * on one builder and built once just before proceeding.
 */
package app.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import android.content.Context
import android.os.Build
import android.text.TextUtils
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import timber.log.Timber
import java.util.Random

class OnlineCacheInterceptor(private val context: Context, val maxAge: Int) : Interceptor {

    companion object {
        /**
         * Draws 4 bytes from java.util.Random, a new instance per call, and prefixes their hex
         * form from UiHelpers.bytesToHex with ADR_.
         */
        fun generateTransactionId(): String {
            val salt = ByteArray(4)
            val random = Random()
            random.nextBytes(salt)
            return "ADR_" + UiHelpers.bytesToHex(salt)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val xNonce = AccountManager.getInstance().getXNonce(context)
        val auth = SecurePrefs.getString(context, "APP_SESSION_COOKIE_VALUE", "")
        val request = chain.request()
            .newBuilder()
            .header("Cache-Control", "public, max-age=$maxAge")

        // header() replaces rather than appends, so these values override whatever Accept or
        // User-Agent the caller set.
        request.header("Accept", "application/vnd.acmetel.myapp-v9.8.0+json,application/json")
        request.header("User-Agent", "acmetel-android (version 3080100, Android API ${Build.VERSION.SDK_INT}, Fingerprint ${Build.FINGERPRINT})")
        request.header("X-Identifier", "acmetel-app-android")
        request.header("X-Build", "3080100")
        // If building the transaction id fails, only that header is skipped; the request still
        // goes out.
        try {
            request.header("X-Transaction-ID", generateTransactionId())
        } catch (e: Exception) {
            Timber.d("generateTransActionId: %s", e.toString())
        }

        if (xNonce != null) {
            request.header("X-Nonce", xNonce)
        }
        // TextUtils.isEmpty treats both a null and an empty stored value as absent, so no Bearer
        // header is added until a value is saved.
        if (!TextUtils.isEmpty(auth)) {
            request.header("Authorization", "Bearer $auth")
        }

        val newRequest = request.build()
        Timber.d("OnlineResponseCacheInterceptor %s", chain.toString())
        return chain.proceed(newRequest)
    }
}
