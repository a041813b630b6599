/*
 * Adds an HTTP Basic Authorization header, built from a fixed user name and password, to every
 * outgoing request and then passes the rebuilt request on down the chain.
 */
package app.interceptor

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response
import android.content.Context

class AuthorizationInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // header() replaces any Authorization value that an earlier step in the chain already set.
        request = request.newBuilder()
            .header(
                "Authorization", Credentials.basic(
                    "acmetel", "PASSWORD_PLACEHOLDER"
                )
            )
            .build()
        return chain.proceed(request)
    }
}
