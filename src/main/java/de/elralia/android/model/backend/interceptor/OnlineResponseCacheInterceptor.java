/*
 * Stamps each outgoing network request with fixed identifying headers, a random transaction id,
 * and the stored nonce and bearer token when present. It runs as an OkHttp network interceptor, so
 * these headers go only on requests that reach the server. The nonce and token are read on every
 * call, so a new login applies to the next request without rebuilding the client.
 */
package de.elralia.android.model.backend.interceptor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.TimeUtils;
import de.elralia.android.model.utils.Utils;

import java.io.IOException;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OnlineResponseCacheInterceptor implements Interceptor {
    private static final int MAX_BYTES_TRANSACTION_ID = 4;
    private final Context mContext;
    private int mMaxAge = TimeUtils.getMinutesInSeconds(1);

    public OnlineResponseCacheInterceptor(Context context, int maxAge) {
        mContext = context;
        mMaxAge = maxAge;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String oldNonce = AccountManager.getInstance().getXNonce(mContext);
        String oldToken = SharedPrefManager.getStringFromPreferencesById(mContext, "LOGIN_LAST_TOKEN", "");
        // Sets the request's Cache-Control to max-age=mMaxAge seconds, replacing whatever the
        // caller sent.
        Request.Builder builder = chain.request()
                .newBuilder()
                .header("Cache-Control", "public, max-age=" + mMaxAge);
        builder.header("Accept", "application/vnd.elralia.myapp-v5.2.0+json,application/json");
        builder.header("User-Agent", "elralia-android (version 2021503, Android API "
                + Build.VERSION.SDK_INT + ", Fingerprint "
                + Build.FINGERPRINT + ")");
        builder.header("X-Identifier", "elralia-app-android");
        builder.header("X-Build", "2021503");
        // A failure while creating the id is only logged, and the request still goes out, just
        // without X-Transaction-ID.
        try {
            builder.header("X-Transaction-ID", genereateTransActionId());
        } catch (Exception e) {
            Log.d("ElraliaApplication", "genereateTransActionId: " + e.toString());
        }
        // An empty nonce or token is left out rather than sent blank; the preference default is
        // "", which means no Authorization header.
        if (!TextUtils.isEmpty(oldNonce)) {
            builder.header("X-Nonce", oldNonce);
        }
        if (!TextUtils.isEmpty(oldToken)) {
            builder.header("Authorization", "Bearer " + oldToken);
        }
        Request request = builder.build();
        Log.d("ElraliaApplication", "OnlineResponseCacheInterceptor " + chain.toString());
        return chain.proceed(request);
    }

    private String genereateTransActionId() {
        // Four random bytes are hex-encoded by Utils.bytesToHex and prefixed with ADR_.
        byte[] bytes = new byte[MAX_BYTES_TRANSACTION_ID];
        new Random().nextBytes(bytes);
        return "ADR_" + Utils.bytesToHex(bytes);
    }
}
