/*
 * Answers requests that the web page makes through JsBridge by running JavaScript back in the same
 * WebView. As a JsBridge listener it is called on the WebView's JavaScript bridge thread, so each
 * answer is posted to the WebView. A companion dispatch function then calls loadUrl with
 * window.dispatchToWeb(event, payload). Credential and reauth payloads are read from SecurePrefs,
 * AccountManager and UserDataManager when the posted block runs, not when the request arrives.
 * Reauth goes through ApiManager with a ReloginCallback that stores the new refresh token and then
 * dispatches reauthSuccess. Document downloads go to PDF downloaders whose trailing lambda sends
 * credentials to the page again.
 */
package de.elralia.android.model.webview.jsbridge

import app.service.ElraliaApiService
import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import de.elralia.android.model.apimodel.LoginData
import de.elralia.android.model.service.download.PromotionDetailContractSummaryPdfDownloader
import de.elralia.android.model.service.download.TariffChangeContractSummaryPdfDownloader
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.SecurePrefs
import timber.log.Timber
import org.json.JSONException
import org.json.JSONObject
import retrofit2.adapter.rxjava.Result

/**
 * Keeps only the application context taken from context, plus the WebView that every dispatch
 * writes to.
 */
class JSBridgeManager(context: Context, private val webView: WebView) :
    JsBridge.JsBridgeListener {
    /**
     * Also read by ReloginCallback and the companion dispatch functions for their SecurePrefs
     * lookups.
     */
    private val appContext: Context

    init {
        appContext = context.applicationContext
    }

    // MARK: - JSBridgeListener
    override fun onGetCredentials() {
        notifyCredentialsSuccess(appContext)
    }

    fun notifyCredentialsSuccess(context: Context) {
        Timber.d("JSBridgeManager getCredentialsSuccess")
        // Posting moves the loadUrl call onto the WebView's UI thread, where loadUrl must run; the
        // request itself arrives on the JavaScript bridge thread.
        webView.post { dispatchCredentialsSuccess(context, this@JSBridgeManager) }
    }

    override fun onInit(success: Boolean) {
        // JsBridge.init always passes true, so every init call from the page is answered with
        // initSuccess; false gets no reply.
        if (success) {
            notifyInitSuccess()
        }
    }

    /**
     * Called only by ReloginCallback after a re-login that returned a status below 400.
     */
    private fun notifyReAuthSuccess(context: Context) {
        Timber.d("JSBridgeManager getReAuthSuccess")
        webView.post { dispatchReauthSuccess(context, this@JSBridgeManager) }
    }

    // Logs in again with the stored refresh token; the page gets reauthSuccess once that works.
    override fun onReauth() {
        val accessor = SecurePrefs
        val token = accessor.getString(appContext, "LOGIN_LAST_REFRESH_TOKEN", "")
        // With a missing or empty stored refresh token the method returns at once, and the page
        // gets no reauth reply at all.
        if (TextUtils.isEmpty(token)) {
            return
        }
        val msisdn = UserDataManager.getInstance().getMsisdn(appContext)
        val observable = ElraliaApiService.getInstance()
            .reLogin(token, msisdn)
        val apiManager = ApiManager.getInstance()
        // The key is built for this manager under the SUB_RELOGIN name and handed to the
        // subscriber's ApiSubscriber base.
        val buildKey = apiManager.buildKey(this, "SUB_RELOGIN")
        apiManager.enqueue(observable, createReloginCallback(buildKey, appContext), false)
    }

    fun createReloginCallback(key: String, context: Context): ApiSubscriber {
        return ReloginCallback(context, key, this)
    }

    fun notifyInitSuccess() {
        Timber.d("JSBridgeManager initSuccess")
        webView.post { dispatchInitSuccess(this@JSBridgeManager) }
    }

    override fun onDownloadPromotionDocument(context: Context?, document: EeccDocument?) {
        val downloader = PromotionDetailContractSummaryPdfDownloader(context!!)
        // The trailing lambda calls onGetCredentials, so whenever the downloader invokes it the
        // page receives a fresh getCredentialsSuccess.
        downloader.downloadPdf(
            document!!,
            "Vertragszusammenfassung.pdf"
        ) { onGetCredentials() }
    }

    /**
     * Same flow as the promotion download, but TariffChangeContractSummaryPdfDownloader handles
     * the document.
     */
    override fun onDownloadContractSummary(context: Context?, document: EeccDocument?) {
        val downloader = TariffChangeContractSummaryPdfDownloader(context!!)
        downloader.downloadPdf(
            document!!,
            "Vertragszusammenfassung.pdf"
        ) { onGetCredentials() }
    }

    // MARK: - Helpers
    private class ReloginCallback(
        context: Context,
        key: String,
        private val manager: JSBridgeManager
    ) : ApiSubscriber(context, key, null) {
        override fun onNext(result: Any?) {
            onLoginResult(result as Result<*>?)
        }

        private fun onLoginResult(result: Result<*>?) {
            // super.onNext runs first, so the base subscriber sees every result, including failed
            // logins.
            super.onNext(result)
            if (result != null) {
                val response = result.response()
                if (response != null) {
                    // Any status below 400 counts as success. For example, a 200 with a body
                    // stores the new refresh token and dispatches reauthSuccess, a 204 without a
                    // body still dispatches but keeps the old token, and a 401 sends nothing to
                    // the page.
                    if (response.code() < 400) {
                        val loginData = response.body() as LoginData?
                        if (loginData != null) {
                            val prefs = SecurePrefs
                            prefs.putString(
                                context,
                                "LOGIN_LAST_REFRESH_TOKEN",
                                loginData.refreshToken
                            )
                        }
                        manager.notifyReAuthSuccess(manager.appContext)
                    }
                }
            }
        }

        /**
         * Failures are only logged, so the page gets no reauth reply.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            e.printStackTrace()
            Timber.e(e.cause)
        }
    }

    companion object {
        // MARK: - Webview notifications
        private fun dispatchCredentialsSuccess(
            context: Context,
            manager: JSBridgeManager
        ) {
            // All values are read only when the posted block runs on the UI thread.
            val accountManager = AccountManager.getInstance()
            val nonce = accountManager.getXNonce(context)
            val userDataManager = UserDataManager.getInstance()
            val msisdn = userDataManager.getMsisdn(context)
            val fullName = userDataManager.getFullName(context)
            val phoneNumber = userDataManager.getPhoneNumber(context)
            val userType = userDataManager.getUserType(context)
            val customer = userDataManager.customer
            // If there is no customer, the scope is sent as an empty string.
            val scope = if (customer != null) customer.scope else ""

            val accessor = SecurePrefs
            val token =
                accessor.getString(manager.appContext, "APP_SESSION_COOKIE_VALUE", "")
            // org.json removes a key whose put value is null, so a null msisdn, for example,
            // leaves msisdn out of the payload instead of sending null.
            val jsonParams = JSONObject()
            try {
                jsonParams.put("token", token)
                jsonParams.put("userType", userType)
                jsonParams.put("msisdn", msisdn)
                jsonParams.put("name", fullName)
                jsonParams.put("phoneNumber", phoneNumber)
                jsonParams.put("nonce", nonce)
                jsonParams.put("scope", scope)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            // The JSONObject's toString output is inlined as a JavaScript object literal, giving
            // for example dispatchToWeb('getCredentialsSuccess', {"token":"…","msisdn":"…"}).
            val javascript = "javascript:window.dispatchToWeb('getCredentialsSuccess', $jsonParams)"
            manager.webView.loadUrl(javascript)
        }

        /**
         * Sends a smaller payload than getCredentialsSuccess: only token, nonce and scope.
         */
        private fun dispatchReauthSuccess(context: Context, manager: JSBridgeManager) {
            val accountManager = AccountManager.getInstance()
            val nonce = accountManager.getXNonce(context)
            val accessor = SecurePrefs
            val token =
                accessor.getString(manager.appContext, "APP_SESSION_COOKIE_VALUE", "")
            // Starts empty so that a missing customer still produces a scope key; a null customer
            // scope drops the key, following the org.json null rule.
            var scope: String? = ""
            val jsonParams = JSONObject()
            try {
                jsonParams.put("token", token)
                jsonParams.put("nonce", nonce)
                val userDataManager = UserDataManager.getInstance()
                val customer = userDataManager.customer
                if (customer != null) {
                    scope = customer.scope
                }
                jsonParams.put("scope", scope)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            val javascript = "javascript:window.dispatchToWeb('reauthSuccess',$jsonParams)"
            manager.webView.loadUrl(javascript)
        }

        private fun dispatchInitSuccess(manager: JSBridgeManager) {
            // initSuccess carries an empty object and signals only that the bridge answered.
            val javascript = "javascript:window.dispatchToWeb('initSuccess', {})"
            manager.webView.loadUrl(javascript)
        }
    }
}
