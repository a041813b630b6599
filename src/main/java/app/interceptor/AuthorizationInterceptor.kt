package app.interceptor

import R6.Credentials
import R6.Interceptor
import R6.Response
import android.content.Context

class AuthorizationInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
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
