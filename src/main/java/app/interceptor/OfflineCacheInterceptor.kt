/*
 * When ResponseCacheHelper reports no network, rewrites the request's Cache-Control to public,
 * only-if-cached, with max-stale set to maxStale seconds, so the HTTP cache answers from stored
 * responses; otherwise it forwards the request untouched.
 */
package app.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import android.content.Context
import de.elralia.android.model.utils.ResponseCacheHelper
import timber.log.Timber

/**
 * Only return cached responses while no network is available.
 */
class OfflineCacheInterceptor(val context: Context, val maxStale: Int) : Interceptor {

    companion object {}

    override fun intercept(chain: Interceptor.Chain): Response {
        Timber.i("OfflineResponseCacheInterceptor isNetworkAvailable: %s", ResponseCacheHelper.isNetworkAvailable(context))

        var request = chain.request()
        // Connectivity is checked again here rather than reusing the logged value, so the log line
        // and the decision can disagree if the network changes in between.
        if (!ResponseCacheHelper.isNetworkAvailable(context)) {
            request = request.newBuilder()
                .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                .build()
        }

        return chain.proceed(request)
    }
}
