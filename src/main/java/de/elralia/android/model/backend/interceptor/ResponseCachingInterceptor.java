/*
 * Records successful responses for offline use. After the rest of the chain returns, a 200 or 201
 * updates the LAST_REQUEST timestamp in preferences. It is also handed to
 * ResponseCacheHelper.writeCacheFile with the online and offline lifetimes. Any other status
 * passes through unrecorded, and the same response object is returned either way.
 */
package de.elralia.android.model.backend.interceptor;

import android.content.Context;

import de.elralia.android.model.utils.ResponseCacheHelper;
import de.elralia.android.model.utils.SharedPrefManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseCachingInterceptor implements Interceptor {
    private final Context mContext;
    private final int mOnlineMaxAge;
    private final int mOfflineMaxAge;

    public ResponseCachingInterceptor(Context context, int onlineMaxAge, int offlineMaxAge) {
        mContext = context;
        mOnlineMaxAge = onlineMaxAge;
        mOfflineMaxAge = offlineMaxAge;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int returnStatus = response.code();
        // Only 200 and 201 count, so 304 and every other status are not recorded.
        if (returnStatus == 200 || returnStatus == 201) {
            SharedPrefManager.saveLongToPreferences(mContext, "LAST_REQUEST", System.currentTimeMillis());
            ResponseCacheHelper.INSTANCE.writeCacheFile(mContext, response, mOnlineMaxAge, mOfflineMaxAge);
        }
        return response;
    }
}
