/*
 * Lets every request proceed, then passes the response headers to
 * ResponseCacheHelper.handleResponseHeaders before returning the same response, so the headers are
 * handled on each round trip.
 */
package app.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import android.content.Context
import de.elralia.android.model.utils.ResponseCacheHelper

class CookieSaveInterceptor(val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        ResponseCacheHelper.handleResponseHeaders(context, response.headers)
        return response
    }
}
