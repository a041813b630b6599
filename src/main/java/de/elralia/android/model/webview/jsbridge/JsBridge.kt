/*
 * Exposes methods to the page's JavaScript and turns each JSON string argument into a model or a
 * handler call. Requests that need a reply (init, getCredentials, reauth and the two eecc
 * documents) go to the JsBridgeListener, which JSBridgeManager implements. Page events (tracking,
 * cta, contract renewal and deep links) go to the JsBridgeCallback. openUrl, setNonce and copyText
 * are handled here directly. When a receiver is null its calls are dropped without a trace. All
 * methods run on the WebView's JavaScript bridge thread, not the main thread.
 */
package de.elralia.android.model.webview.jsbridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.google.gson.GsonBuilder
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.utils.UiHelpers
import timber.log.Timber
import java.util.EventListener

class JsBridge(
    val context: Context
) {
    /**
     * Requests the page expects an answer to; JSBridgeManager answers them through
     * window.dispatchToWeb.
     */
    interface JsBridgeListener : EventListener {
        fun onDownloadPromotionDocument(context: Context?, document: EeccDocument?)
        fun onDownloadContractSummary(context: Context?, document: EeccDocument?)
        fun onGetCredentials()
        fun onReauth()
        fun onInit(success: Boolean)
    }

    /**
     * Events forwarded for the app to act on; the bridge itself sends no reply for them.
     */
    interface JsBridgeCallback : EventListener {
        fun onTrackingData(data: TrackingData?)
        fun onCtaPromo(data: CTAPromoData)
        fun onContractRenewalSuccess()
        fun onOpenAppDeepLink(data: String?)
    }

    private var listener: JsBridgeListener? = null
    private var callback: JsBridgeCallback? = null

    /**
     * After this, init, getCredentials, reauth and both document calls are ignored, while callback
     * events keep flowing.
     */
    fun clearListener() {
        listener = null
    }

    // MARK: - Setup
    fun setListener(listener: JsBridgeListener?) {
        this.listener = listener
    }

    fun setCallback(callback: JsBridgeCallback?) {
        this.callback = callback
    }

    // MARK: - Javascript Bridge
    @JavascriptInterface
    fun init(json: String?) {
        // The json argument is ignored here and in getCredentials, contractRenewalSuccess and
        // reauth.
        listener?.onInit(true)
    }

    @JavascriptInterface
    fun getCredentials(json: String?) {
        listener?.onGetCredentials()
    }

    @JavascriptInterface
    fun contractRenewalSuccess(json: String?) {
        callback?.onContractRenewalSuccess()
    }

    @JavascriptInterface
    fun eeccDocument(json: String?) {
        Timber.d("eeccDocument params: %s", json)
        // Each call builds a fresh Gson instance; the parsed document goes to the listener
        // together with the bridge's own context.
        val nonceData = GsonBuilder().create().fromJson(
            json,
            EeccDocument::class.java
        )

        listener?.onDownloadContractSummary(context, nonceData)
    }

    @JavascriptInterface
    fun eeccPromotionDocument(json: String?) {
        Timber.d("eeccPromotionDocument params: %s", json)
        val nonceData = GsonBuilder().create().fromJson(
            json,
            EeccDocument::class.java
        )

        listener?.onDownloadPromotionDocument(context, nonceData)
    }

    @JavascriptInterface
    fun reauth(json: String?) {
        listener?.onReauth()
    }

    @JavascriptInterface
    fun openUrl(json: String?) {
        val jsonData = GsonBuilder().create().fromJson(
            json,
            WebLinkData::class.java
        )
        // A missing or empty url is ignored; any other value is parsed into a Uri for
        // UiHelpers.openUri.
        if (!TextUtils.isEmpty(jsonData.url)) {
            UiHelpers.openUri(context, Uri.parse(jsonData.url))
        }
    }

    @JavascriptInterface
    fun setNonce(json: String?) {
        val nonceData = GsonBuilder().create().fromJson(
            json,
            NonceData::class.java
        )
        Timber.d("setNonce params: %s", json)
        // An empty nonce is not saved, so the stored one stays in place; JSBridgeManager later
        // reads a nonce through getXNonce for its credential and reauth payloads.
        if (!TextUtils.isEmpty(nonceData.nonce)) {
            AccountManager.getInstance().saveXNonce(context, nonceData.nonce)
        }
    }

    @JavascriptInterface
    fun trackingData(json: String?) {
        val trackingData = GsonBuilder().create().fromJson(
            json,
            TrackingData::class.java
        )
        // The parsed model is passed on unchanged, even when it is null.
        callback?.onTrackingData(trackingData)
    }

    @JavascriptInterface
    fun cta(json: String?) {
        Timber.d("cta called with [%s]", json)
        val ctaPromo = GsonBuilder().create().fromJson(
            json,
            CTAPromoData::class.java
        )
        callback?.onCtaPromo(ctaPromo!!)
        Timber.d("cta object [%s]", ctaPromo)
    }

    @JavascriptInterface
    fun copyText(json: String?) {
        val jsonObj = GsonBuilder().create().fromJson(
            json,
            SingleStringData::class.java
        )
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The page's data string becomes a plain-text clip labelled label and replaces the current
        // clipboard content.
        val clip = ClipData.newPlainText("label", jsonObj.data)
        clipboard.setPrimaryClip(clip)
    }

    @JavascriptInterface
    fun openAppDeepLink(json: String?) {
        val jsonData = GsonBuilder().create().fromJson(
            json,
            SingleStringUrlData::class.java
        )
        // The value under the page's url key reaches the callback through
        // SingleStringUrlData.data.
        callback?.onOpenAppDeepLink(jsonData.data)
    }

    companion object {
        private val TAG = JsBridge::class.java.simpleName
    }
}
