/*
 * Runs after the consent save request. It reports the user's choices to tracking and then closes
 * the consent screen.
 */
package de.elralia.android.ui.fragment.consent

import android.content.Context

import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager

import java.util.HashMap

import retrofit2.adapter.rxjava.Result

class ConsentSaveCallback(apiKey: String, private val fragment: AdConsentFragment, context: Context) :
    ApiSubscriber(context, apiKey, fragment) {

    fun handleSaveResult(result: Result<*>?) {
        // The base subscriber handling runs before tracking, for every result this callback
        // receives.
        super.onNext(result)

        val trackingProperties = HashMap<String, String>()
        trackingProperties["o.BEWPartOfFlow"] = "AppStart"
        // Each value is derived from the fragment's hashes. A non-empty bewTextHash makes both BEW
        // keys "yes", and a null or empty datTextHash makes both data-usage keys "no".
        trackingProperties["o.BEWAllowContactMe"] = if(!fragment.bewTextHash.isNullOrEmpty()) "yes" else "no"
        trackingProperties["o.BEWAllowContactMeShown"] = if(!fragment.bewTextHash.isNullOrEmpty()) "yes" else "no"
        trackingProperties["o.BEWAllowDataUsage"] = if(!fragment.datTextHash.isNullOrEmpty()) "yes" else "no"
        trackingProperties["o.BEWAllowDataUsageShown"] = if(!fragment.datTextHash.isNullOrEmpty()) "yes" else "no"

        TrackingManager.getInstance(context).trackAction("save BEW permissions", trackingProperties)

        // Finishing the host activity ends the flow. Nothing happens if the fragment is already
        // detached.
        fragment.activity?.finish()
    }

    override fun onNext(o: Any?) {
        handleSaveResult(o as Result<*>?)
    }
}
