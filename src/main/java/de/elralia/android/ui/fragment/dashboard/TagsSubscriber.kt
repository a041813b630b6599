/*
 * Handles the tags response by storing the body on the fragment and, when it is fresh rather than
 * cached, decrementing the fragment's pending counter and marking "SUB_TAGS_GET" as done. Codes of
 * 400 and above go to the fragment's HTTP error handling, and a result without a response is
 * ignored here.
 */
package de.elralia.android.ui.fragment.dashboard

import android.content.Context
import app.image.JsonHelper
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.Tags
import de.elralia.android.model.singleton.ApiSubscriber
import retrofit2.adapter.rxjava.Result

class TagsSubscriber(key: String, fragment: TariffFragment, context: Context) :
        ApiSubscriber(context, key, fragment) {
    private val fragment: TariffFragment = fragment

    override fun onNext(next: Any?) {
        val `object` = next as Result<Tags>?
        super.onNext(`object`)
        if (`object`?.response() != null) {
            val responseCode: Int = `object`.response()?.code() ?: 400
            // Success is any code below 400 rather than the shared success check, so a 3xx still
            // stores the body.
            if (responseCode < 400) {
                fragment.tags = `object`.response()?.body()
                if (fragment.tags != null) {
                    val data: RequestData? = fragment.tags
                    // Cached tags are stored but neither decrement the pending count nor set the
                    // flag.
                    if (data != null && !data.isCached) {
                        fragment.decrementPending()
                        val map = fragment.subscriptionFlags
                        if (map != null) {
                            map.remove("SUB_TAGS_GET")
                            // Removing then putting leaves the key mapped to true in every case.
                            map["SUB_TAGS_GET"] = true
                        }
                    }
                }
            } else {
                fragment.onHttpError(context, responseCode,
                        JsonHelper.parseRequestData(`object`), "SUB_TAGS_GET", true)
            }
        }
    }
}
