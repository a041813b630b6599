/*
 * Receives the consent fetch response for GDPRConsentFragment and applies it to the fragment.
 * onNext casts the raw event and passes it to onFetchResult, which stores the result in the
 * fragment's consentResult and rebuilds its list. When built with finishOnSuccess, a successful
 * fetch also reports removed permissions and closes the screen, which is how a completed save
 * ends. The observer reads and writes the fragment's consentResult and removedPermissions fields.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.content.Context
import android.text.TextUtils
import app.image.JsonHelper
import com.google.gson.JsonObject
import de.elralia.android.R
import de.elralia.android.model.apimodel.GDPRConsentResult
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TriggerEventManager
import de.elralia.android.model.singleton.WordingManager
import retrofit2.adapter.rxjava.Result

class FetchConsentObserver(
    key: String,
    private val fragment: GDPRConsentFragment,
    private val finishOnSuccess: Boolean,
    context: Context
) : ApiSubscriber(context, key, fragment) {

    /**
     * Keeps the original finishOnSuccess, so a fetch that follows a save still closes the screen
     * after a session refresh; reload is always true here.
     */
    private fun retryFetch(fragment: GDPRConsentFragment, finishOnSuccess: Boolean) {
        fragment.fetchConsents(finishOnSuccess, true)
    }

    /**
     * Success is 200, 201 or 204, and is ignored once the fragment is detached. A 401 refreshes
     * the session and refetches with reload. Other codes reach onHttpError with the error body's
     * data.
     */
    fun onFetchResult(result: Result<GDPRConsentResult>?) {
        // The base subscriber sees every event first; a null result, or one without a response,
        // stops here.
        super.onNext(result)
        if (result != null && result.response() != null) {
            val code = result.response()?.code() ?: 400
            if (code == 200 || code == 201 || code == 204) {
                if (fragment.activity != null && fragment.isAdded) {
                    fragment.consentResult = result.response()?.body()
                    fragment.consentResult?.let { fragment.buildConsentItems() }
                    // A plain load, such as the first display, stops once the list is rebuilt.
                    if (!finishOnSuccess) {
                        return
                    }
                    // saveConsents filled removedPermissions; it is sent once as a
                    // removed_permissions property and then nulled, so a later fetch cannot send
                    // it again.
                    if (!TextUtils.isEmpty(fragment.removedPermissions)) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty(
                            "removed_permissions",
                            fragment.removedPermissions
                        )
                        TriggerEventManager.getInstance(context)
                            .sendPermissionsRemoval(jsonObject)
                        fragment.removedPermissions = null
                    }
                    val messageString = fragment.getString(R.string.gdpr_consents_info_finished)
                    val message =
                        WordingManager.getInstance().lookup(messageString, messageString)
                    fragment.finishWithMessage(fragment.activity, message, null)

                    // When the dispatched back press reaches isBackPressHandledInsideFragment, the
                    // set flag is cleared and false is returned, so no quit dialog appears.
                    fragment.isUnchanged = true
                    fragment.suppressBackPress = true
                    fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                }
            } else if (code == 401) {
                AccountManager.getInstance().refreshSession(
                    context, Runnable { retryFetch(fragment, finishOnSuccess) })
            } else {
                // An error response has no body; its error data is read from the error body.
                val data = JsonHelper.parseRequestData(result)
                fragment.onHttpError(context, code, data, "SUB_ADCONSENT_GET", false)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onNext(o: Any?) {
        onFetchResult(o as Result<GDPRConsentResult>?)
    }
}
