/*
 * Passes the headers of each network response to ResponseCacheHelper.handleResponseHeaders and
 * returns the response as received. As a network interceptor it sees only server responses, not
 * those served from OkHttp's cache.
 */
package de.elralia.android.model.backend.interceptor;

import android.content.Context;

import de.elralia.android.model.utils.ResponseCacheHelper;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseHeaderInterceptor implements Interceptor {
    private final Context mContext;

    public ResponseHeaderInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Headers headers = response.headers();
        ResponseCacheHelper.INSTANCE.handleResponseHeaders(mContext, headers);
        return response;
    }
}
