/*
 * Exposes methods that page JavaScript can call through a WebView bridge. Each call either
 * forwards to one of two optional listeners or parses a JSON argument with Gson and acts on it.
 * Listener calls are dropped silently while no listener is set, so a host must register through
 * the setters before the page calls in. setNonce stores a nonce in shared preferences, and openUrl
 * hands a parsed link to Utils.openUrl using the context given at construction.
 */
package de.elralia.android.model.webview.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;

import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;

import java.util.EventListener;

public class JSInterface {

    private BridgeListener mBridgeListener;
    private BridgeWebviewListener mBridgeWebListener;
    private Context mContext;

    public interface BridgeListener extends EventListener {
        void onBridgeReady(boolean isReady);
        void onGetCredentials();
        void onReAuth();
    }

    public JSInterface(Context context) {
        mContext = context;
    }

    /**
     * The params argument is ignored, and every call reports readiness as true.
     */
    @JavascriptInterface
    public void init(String params) {
        if (mBridgeListener != null) {
            mBridgeListener.onBridgeReady(true);
        }
    }

    /**
     * getCredentials and reauth also ignore their argument and only signal the listener.
     */
    @JavascriptInterface
    public void getCredentials(String params) {
        if (mBridgeListener != null) {
            mBridgeListener.onGetCredentials();
        }
    }

    @JavascriptInterface
    public void reauth(String params) {
        if (mBridgeListener != null) {
            mBridgeListener.onReAuth();
        }
    }

    @JavascriptInterface
    public void setNonce(String params) {
        NonceData data = new GsonBuilder().create().fromJson(params, NonceData.class);

        Log.d("ElraliaApplication", "setNonce called");

        // Only a non-empty nonce overwrites the stored LAST_X_NONCE value; an empty or missing one
        // keeps whatever was saved before.
        if (!TextUtils.isEmpty(data.getNonce())) {
            SharedPrefManager.saveStringToPreferences(mContext, "LAST_X_NONCE", data.getNonce());
        }
    }

    @JavascriptInterface
    public void openUrl(String params) {
        WebLinkData data = new GsonBuilder().create().fromJson(params, WebLinkData.class);

        // A missing or empty url field makes the call do nothing.
        if (!TextUtils.isEmpty(data.getUrl())) {
            Utils.openUrl(mContext, Uri.parse(data.getUrl()));
        }
    }

    @JavascriptInterface
    public void contractRenewalSuccess(String params) {
        if (mBridgeWebListener != null) {
            mBridgeWebListener.onContractRenewalSuccess();
        }
    }

    public interface BridgeWebviewListener extends EventListener {
        void onContractRenewalSuccess();
    }

    public void setBridgeListener(BridgeListener listener) {
        mBridgeListener = listener;
    }

    public void setBridgeWebListener(BridgeWebviewListener listener) {
        mBridgeWebListener = listener;
    }

    /**
     * Both remove methods clear the same BridgeListener field. Neither touches mBridgeWebListener,
     * which stays until setBridgeWebListener replaces it.
     */
    public void removeBridgeListener() {
        mBridgeListener = null;
    }

    public void removeBridgeReadyListener() {
        mBridgeListener = null;
    }
}
