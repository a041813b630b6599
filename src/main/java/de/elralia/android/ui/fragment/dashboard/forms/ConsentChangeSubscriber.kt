/*
 * Handles the response to a consent save sent by saveConsents. On success it tracks the finished
 * journey and reloads the consents so the checkboxes show the saved state. On failure it tracks
 * the error and passes the status to the fragment's onHttpError, where a 401 leads to a session
 * refresh and a repeated save.
 */
package de.elralia.android.ui.fragment.dashboard.forms

import android.content.Context
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.ResponseCacheHelper
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result
import java.net.HttpURLConnection

internal class ConsentChangeSubscriber(
    key: String,
    private val fragment: CancellationAdConsentFragment,
    context: Context
) : ApiSubscriber(context, key, fragment) {

    fun onNext(result: Result<*>?) {
        super.onNext(result)

        fragment.hideOverlayAndShowMenu(null)
        // A result without a response only hides the overlay.
        if (result?.response() != null) {
            val response = result.response()
            val statusCode = response?.code() ?: HttpURLConnection.HTTP_BAD_REQUEST
            if (ResponseCacheHelper.isSuccessCode(statusCode)) {
                if (fragment.userChanged) {
                    TrackingManager.getInstance(context).trackJourneyFinish(
                        "save BEW permissions",
                        fragment.buildConsentTrackingMap()
                    )
                }
                fragment.loadConsents(finishOnSuccess = false, reload = false)
            } else {
                // The error map adds the status code and server message to the usual consent
                // values, and it is sent only when userChanged is true.
                val trackingMap = fragment.buildConsentTrackingMap()
                trackingMap.put("O.Errorcode", statusCode.toString())
                trackingMap.put(
                    "O.Errormessage",
                    ResponseCacheHelper.getErrorMessage(context, JsonHelper.parseRequestData(result))
                )
                if (fragment.userChanged) {
                    TrackingManager.getInstance(context).trackJourneyError(
                        "save BEW permissions",
                        trackingMap
                    )
                }
                // The key SUB_ADCONSENT_CHANGE makes onHttpError repeat the save after a 401;
                // trackError false keeps the generic handler from tracking it again.
                val errorData = response?.body() as RequestData?
                fragment.onHttpError(
                    context,
                    statusCode,
                    errorData,
                    "SUB_ADCONSENT_CHANGE",
                    false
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
