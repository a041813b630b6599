/*
 * Handles the result of a consent save for GDPRConsentFragment. onNext casts the raw event and
 * passes it to onSaveResult. On success it records the journey finish and refetches with
 * finishOnSuccess, so FetchConsentObserver can report withdrawn permissions and close the screen.
 * Other codes go to the fragment's handleSaveError.
 */
package de.elralia.android.ui.fragment.profile.forms

import android.content.Context
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import retrofit2.adapter.rxjava.Result

class SaveConsentObserver(
    subscriber: String,
    private val fragment: GDPRConsentFragment,
    context: Context
) : ApiSubscriber(context, subscriber, fragment) {

    fun onSaveResult(result: Result<RequestData>?) {
        super.onNext(result)

        // Runs for every result, so the menu comes back even when nothing else happens.
        fragment.hideOverlayAndShowMenu(fragment.menu)
        val trackingData = fragment.trackingData
        // Without a tracking map, which is the case only before onCreateView, no refetch or error
        // handling takes place.
        if (trackingData != null) {
            if (result != null && result.response() != null) {
                val code = result.response()?.code() ?: 400
                if (ResponseCacheHelper.isSuccessCode(code)) {
                    TrackingManager.getInstance(context)
                        .trackJourneyFinish("save data privacy permissions", trackingData)
                    fragment.fetchConsents(true, false)
                } else {
                    fragment.handleSaveError(context, result, code, trackingData)
                }
            }

            // Cleared after every result, so each save's tracking starts from an empty map.
            trackingData.clear()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onNext(o: Any?) {
        onSaveResult(o as Result<RequestData>?)
    }
}
