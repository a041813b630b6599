/*
 * Handles the response to the referral status request. Each response clears loading. An HTTP
 * status below 400 maps the KWKReferralData body into the model's referralState. A higher status
 * is passed to the model's onHttpError with the request key, so a 401 can retry this same request.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import android.content.Context
import app.image.JsonHelper
import app.kwk.preview2.ReferralHistoryMapper
import de.elralia.android.model.apimodel.KWKReferralData
import de.elralia.android.model.singleton.ApiSubscriber
import java.net.HttpURLConnection
import retrofit2.adapter.rxjava.Result

class KWKReferralStatusCallback(req: String, private val model:  KWKFragmentViewModel, context: Context) : ApiSubscriber(context, req, null) {

    override fun onNext(response: Any?) {
        super.onNext(response)
        model.loadingState.value = false

        // A null response, or one with no raw HTTP response, updates nothing beyond clearing
        // loading.
        val result = response as Result<*>?

        result?.let {res->
            res.response()?.let { hr ->
                val status = if (res.response() == null) HttpURLConnection.HTTP_BAD_REQUEST else res.response()!!.code()

                if (status < 400) { // there are no errors
                    val referralStatusData = res.response()?.body() as? KWKReferralData

                    // ReferralHistoryMapper turns the API data into the DTO that the UI state
                    // holds.
                    model.referralState.value = referralStatusData?.let { ReferralHistoryMapper.map(it) }

                } else { // the request failed with an HTTP error status
                    // This key string must match the branch in retryRequest, or a 401 will refresh
                    // the session without retrying.
                    model.onHttpError(context, status, JsonHelper.parseRequestData(res), "SUB_KWK_GET_REFERRAL_STATUS", false)
                }
            }
        }
    }
}
