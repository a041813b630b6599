/*
 * Lets requests be answered from OkHttp's cache while the device is offline. When
 * ResponseCacheHelper reports a network, the request passes through untouched. Otherwise its
 * Cache-Control is replaced so the cache may serve a stored response up to mMaxStale seconds past
 * its expiry.
 */
package de.elralia.android.model.backend.interceptor;

import android.content.Context;
import android.util.Log;

import de.elralia.android.model.utils.ResponseCacheHelper;
import de.elralia.android.model.utils.TimeUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OfflineResponseCacheInterceptor implements Interceptor {
    private static final int MAX_STALE_DAYS = 10;
    private final Context mContext;
    private int mMaxStale = TimeUtils.getDaysInSeconds(MAX_STALE_DAYS);

    public OfflineResponseCacheInterceptor(Context context, int maxStale) {
        mContext = context;
        mMaxStale = maxStale;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.i("ElraliaApplication", "OfflineResponseCacheInterceptor isNetworkAvailable: " + ResponseCacheHelper.INSTANCE.isNetworkAvailable(mContext));
        Request request = chain.request();
        if (ResponseCacheHelper.INSTANCE.isNetworkAvailable(mContext)) {
            return chain.proceed(request);
        }

        // header() replaces any existing Cache-Control. With only-if-cached and no usable entry,
        // OkHttp returns 504 instead of contacting the server.
        request = request.newBuilder()
                .header("Cache-Control", "public, only-if-cached, max-stale=" + mMaxStale)
                .build();
        return chain.proceed(request);
    }
}
