/*
 * Builds Retrofit clients for ElraliaRestApi on OkHttp, with an HTTP cache, custom interceptors
 * and Gson conversion. The constructor creates one Retrofit instance up front. getElraliaApi
 * builds a fresh client on each call, so each caller picks its own cache lifetimes or skips the
 * cache. All clients share the base URL and Cache object, and their interceptors capture whatever
 * mContext holds at build time.
 */
package de.elralia.android.model.backend;

import android.content.Context;

import de.elralia.android.model.backend.interceptor.OfflineResponseCacheInterceptor;
import de.elralia.android.model.backend.interceptor.OnlineResponseCacheInterceptor;
import de.elralia.android.model.backend.interceptor.ResponseCachingInterceptor;
import de.elralia.android.model.backend.interceptor.ResponseHeaderInterceptor;
import de.elralia.android.model.utils.GsonUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class RestService {
    /**
     * Both timeouts are in seconds, as applied with TimeUnit.SECONDS in createRetrofit.
     */
    private static final int CONNECT_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;

    private final String mBaseUrl;
    private final Retrofit mRetrofit;
    private final Cache mCache;
    /**
     * Not final, because getElraliaApi replaces it with the caller's context.
     */
    private Context mContext;

    public RestService(Context context, String url, Cache cache, int onlineMaxAge, int offlineMaxAge) {
        mContext  = context;
        mBaseUrl = url;
        mCache = cache;
        // This runs after mContext is assigned because the interceptors built inside
        // createRetrofit read that field.
        mRetrofit = createRetrofit(mBaseUrl, mCache, onlineMaxAge, offlineMaxAge);
    }

    public ElraliaRestApi getElraliaApi(Context context, boolean bypassCache, int onlineMaxAge, int offlineMaxAge) {
        // Assigned before createRetrofit so the new interceptors get this caller's context;
        // clients built earlier keep the context they were created with.
        mContext = context;
        // A null cache gives this client no disk cache, so an offline only-if-cached request finds
        // nothing and OkHttp answers with 504.
        Cache cache = bypassCache ? null : mCache;
        Retrofit retrofit = createRetrofit(mBaseUrl, cache, onlineMaxAge, offlineMaxAge);
        return retrofit.create(ElraliaRestApi.class);
    }

    private Retrofit createRetrofit(String baseUrl, Cache cache, int onlineMaxAge, int offlineMaxAge) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Timber.v(message));

        try {
            // Built but never installed on the client; default certificate validation applies.
            TrustManager trustAllCerts[] = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                        @Override
                        public void checkClientTrusted(
                                java.security.cert.X509Certificate[] certs, String authType)
                                throws CertificateException {
                        }
                        @Override
                        public void checkServerTrusted(
                                java.security.cert.X509Certificate[] certs, String authType)
                                throws CertificateException {
                        }
                    }
            };

            // Application interceptors run in the listed order before the cache is consulted, so
            // the offline Cache-Control rewrite is already in place. ResponseCachingInterceptor
            // therefore sees every final response, including cache hits. Network interceptors run
            // only when a request actually reaches the server, once for each redirect hop.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .cache(cache)
                    .followRedirects(true)
                    .addInterceptor(new OfflineResponseCacheInterceptor(mContext, offlineMaxAge))
                    .addInterceptor(new ResponseCachingInterceptor(mContext, onlineMaxAge, offlineMaxAge))
                    .addInterceptor(logging)
                    .addNetworkInterceptor(new OnlineResponseCacheInterceptor(mContext, onlineMaxAge))
                    .addNetworkInterceptor(new ResponseHeaderInterceptor(mContext))
                    .build();

            // Gson comes from GsonUtils, and the RxJava call adapter lets ElraliaRestApi methods
            // return RxJava types.
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        } catch (Exception e) {
            // Any builder failure, such as a base URL that Retrofit rejects, surfaces as an
            // unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }
}
