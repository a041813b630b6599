package app.interceptor

import R6.Interceptor
import R6.Response
import android.content.Context
import de.elralia.android.model.utils.ResponseCacheHelper

class CookieSaveInterceptor(val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        ResponseCacheHelper.handleResponseHeaders(context, response.headers)
        return response
    }
}
