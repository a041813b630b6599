/*
 * Records successful read responses once the request completes. For any method other than POST,
 * PATCH or PUT that returns 200 or 201, it stores the current time under LAST_REQUEST in
 * SecurePrefs. It then hands the response, with the configured maxAge and maxStale, to
 * ResponseCacheHelper.writeCacheFile. A null context skips recording, and the same Response object
 * is always returned.
 */
package app.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import android.content.Context
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.SecurePrefs
import timber.log.Timber
import javax.net.ssl.SSLPeerUnverifiedException

class CacheRefreshInterceptor(
    private val context: Context?,
    val maxAge: Int,
    val maxStale: Int
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val method = chain.request().method
        if (
            method != "POST"
            && method != "PATCH"
            && method != "PUT"
        ) {
            try {
                val responseCode = response.code
                if ((responseCode == 200 || responseCode == 201) && context != null) {
                    SecurePrefs.putLong(context, "LAST_REQUEST", System.currentTimeMillis())
                    ResponseCacheHelper.writeCacheFile(context, response, maxAge, maxStale)
                }

            } catch (e: SSLPeerUnverifiedException) {
                // Only an SSLPeerUnverifiedException raised while recording is caught and logged;
                // any other exception propagates to the caller.
                Timber.e(e)
            }
        }
        return response
    }
}
