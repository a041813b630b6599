/*
 * Handles the consent-state fetch started by loadConsents. A 401 refreshes the session and repeats
 * the fetch with reload set, keeping finishOnSuccess. A 200, 201 or 204 stores the body in
 * consentData and chains the GDPR text request; with finishOnSuccess it also shows a saved message
 * and leaves the screen. Other statuses go to the fragment's onHttpError.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import android.content.Context
import de.elralia.android.R
import de.elralia.android.model.apimodel.ConsentData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.WordingManager
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import java.net.HttpURLConnection

internal class ConsentFetchSubscriber(
        key: String,
        private val fragment: CancellationAdConsentFragment,
        private val finishOnSuccess: Boolean,
        context: Context,
) : ApiSubscriber(context, key, fragment) {

    fun onNext(response: Result<*>?) {
        super.onNext(response)

        if (response?.response() == null) return
        val statusCode = response.response()?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST

        when (statusCode) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                AccountManager.getInstance().refreshSession(context, Runnable {
                    fragment.loadConsents(finishOnSuccess, true)
                })
            }
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // Results that arrive after the fragment is detached are ignored.
                if (fragment.activity != null && fragment.isAdded) {
                    // When the body is empty, as a 204 can be, consentData stays null, so neither
                    // loadGdprMeta nor bindConsentView runs and the spinner stays.
                    fragment.consentData = response.response()?.body() as ConsentData?
                    if (fragment.consentData != null) {
                        fragment.loadGdprMeta(false)
                    }
                    if (finishOnSuccess) {
                        val fallback = fragment.getString(R.string.notification_changes_saved)
                        val message = WordingManager.getInstance().lookup(
                            fallback,
                            fallback
                        )
                        fragment.finishWithMessage(fragment.activity, message, null)
                        // Both flags are set before the back dispatch, so hasChangedConsent
                        // returns false and leaving opens no unsaved-changes dialog.
                        fragment.backNavigationPending = true
                        fragment.suppressBackPress = true
                        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                    }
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
