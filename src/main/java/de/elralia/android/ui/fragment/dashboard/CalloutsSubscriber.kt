/*
 * Handles the callouts response for TariffFragment by storing the body on the fragment and, for a
 * fresh (non-cached) body, decrementing its pending counter and marking the "SUB_CALLOUTS_GET"
 * subscription flag as done. Error codes go to the fragment's HTTP error handling, and a result
 * without a response is ignored here.
 */
package de.elralia.android.ui.fragment.dashboard

import android.content.Context
import app.image.JsonHelper
import de.elralia.android.model.apimodel.Callouts
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.ApiSubscriber
import retrofit2.adapter.rxjava.Result

class CalloutsSubscriber(key: String, fragment: TariffFragment, context: Context) :
    ApiSubscriber(context, key, fragment) {
    private val fragment: TariffFragment = fragment

    override fun onNext(next: Any?) {
        val `object` = next as Result<Callouts>?
        super.onNext(`object`)
        // A result with no response leaves the fragment untouched; only the base onNext has seen
        // it.
        if (`object`?.response() != null) {
            val responseCode: Int = `object`.response()?.code() ?: 400
            // Any code below 400 counts as success here, so a 304 stores the body while a 404 goes
            // to onHttpError.
            if (responseCode < 400) {
                fragment.callouts = `object`.response()?.body()
                if (fragment.callouts != null) {
                    val data: RequestData? = fragment.callouts
                    // Cached bodies are shown but neither decrement the pending count nor set the
                    // flag.
                    if (data != null && !data.isCached) {
                        fragment.decrementPending()
                        val map = fragment.subscriptionFlags
                        if (map != null) {
                            map.remove("SUB_CALLOUTS_GET")
                            // Removing and re-adding leaves the key mapped to true whether or not
                            // it was present before.
                            map["SUB_CALLOUTS_GET"] = true
                        }
                    }
                }
            } else {
                fragment.onHttpError(context, responseCode,
                        JsonHelper.parseRequestData(`object`), "SUB_CALLOUTS_GET", true)
            }
        }
    }
}
