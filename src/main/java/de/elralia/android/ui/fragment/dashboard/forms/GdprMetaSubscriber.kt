/*
 * Handles the GDPR text request chained from ConsentFetchSubscriber. Only a 200 stores the texts
 * in gdprMeta and binds the checkboxes. A 401 refreshes the session and repeats the request with
 * reload set, and any other status reaches onHttpError under the key SUB_ADCONSENT_GET, which
 * repeats nothing after a later 401.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import android.content.Context
import de.elralia.android.model.apimodel.GDPRConsentMeta
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiSubscriber
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import java.net.HttpURLConnection

internal class GdprMetaSubscriber(
        key: String,
        private val fragment: CancellationAdConsentFragment,
        context: Context,
) : ApiSubscriber(context, key, fragment) {

    fun onNext(response: Result<*>?) {
        super.onNext(response)
        if (response?.response() == null) return

        val statusCode = response.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST

        when (statusCode) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                AccountManager.getInstance().refreshSession(context, Runnable {
                    fragment.loadGdprMeta(true)
                })
            }
            HttpURLConnection.HTTP_OK -> {
                // Skipped once the fragment is detached, since bindConsentView works on its views.
                if (fragment.activity != null && fragment.isAdded) {
                    fragment.gdprMeta = response.response()?.body() as GDPRConsentMeta?
                    fragment.bindConsentView()
                }
            }
            else -> {
                fragment.onHttpError(
                        context,
                        statusCode,
                        JsonHelper.parseRequestData(response),
                        "SUB_ADCONSENT_GET",
                        true
                )
            }
        }
    }

    /**
     * Entry point from ApiSubscriber; it casts the item and delegates to the typed overload.
     */
    override fun onNext(any: Any?) {
        onNext(any as Result<*>?)
    }
}
