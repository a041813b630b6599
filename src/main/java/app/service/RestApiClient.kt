/*
 * Builds the Retrofit implementation of ElraliaRestApi. Each create call makes a new OkHttpClient
 * with 60-second read and connect timeouts, the given cache or none, and the interceptors, then a
 * Retrofit instance that parses JSON with the app's Gson and wraps calls for RxJava; the cache
 * switch and durations can therefore differ per call.
 */
package app.service

import android.content.Context
import app.image.JsonHelper
import app.interceptor.CacheRefreshInterceptor
import app.interceptor.CookieSaveInterceptor
import app.interceptor.OfflineCacheInterceptor
import app.interceptor.OnlineCacheInterceptor
import cookie.session.WebkitCookieManager
import de.elralia.android.model.backend.ElraliaRestApi
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit

/**
 * Builds the REST client of the app: Retrofit over OkHttp with the app's Gson, the response cache
 * and the interceptors that set the request headers, serve and store cached answers and keep the
 * session cookie and nonce.
 */
class RestApiClient(
    private val context: Context,
    private val baseUrl: String,
    private val cache: Cache
) {
    /**
     * Built once per RestApiClient with CookiePolicy.ACCEPT_ALL and handed to every client from
     * create as its cookie jar, so they all use one cookie store.
     */
    private val cookieManager = WebkitCookieManager(null, CookiePolicy.ACCEPT_ALL, context)

    /**
     * ignoreCache leaves the OkHttp cache out. shortCache is the max-age in seconds of answers
     * fetched from the network, longCache the max-stale in seconds of cached answers used offline.
     */
    fun create(ignoreCache: Boolean, shortCache: Int, longCache: Int): ElraliaRestApi {
        // Application interceptors run in the order added: the offline cache header, then storing
        // successful answers, then logging. Network interceptors run only for requests that reach
        // the network: they set the request headers and read the answer's.
        val client = OkHttpClient.Builder()
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .cache(if (ignoreCache) null else cache)
            .cookieJar(cookieManager)
            .addInterceptor(OfflineCacheInterceptor(context, longCache))
            .addInterceptor(CacheRefreshInterceptor(context, shortCache, longCache))
            .addInterceptor(HttpLoggingInterceptor { message -> Timber.v(message) })
            .addNetworkInterceptor(OnlineCacheInterceptor(context, shortCache))
            .addNetworkInterceptor(CookieSaveInterceptor(context))
            .build()

        // A baseUrl whose path does not end in "/" makes Retrofit's builder throw
        // IllegalArgumentException here.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(JsonHelper.getGson()))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(ElraliaRestApi::class.java)
    }

    companion object {
        /**
         * Write and call timeouts are not set, so they keep OkHttp's defaults.
         */
        private const val TIMEOUT_SECONDS = 60L
    }
}
