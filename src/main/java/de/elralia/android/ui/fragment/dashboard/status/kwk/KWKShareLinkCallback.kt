/*
 * Handles the response to the share-link request. On success it appends c_id to the returned link.
 * It puts the result into the localized share text and opens the share action. HTTP errors go to
 * the model's onHttpError with the request key, as in the status callback.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import android.content.Context
import app.image.JsonHelper
import app.util.getLocalizedString
import app.util.share
import de.elralia.android.R
import de.elralia.android.model.apimodel.KWKReferralLinkData
import de.elralia.android.model.singleton.ApiSubscriber
import java.net.HttpURLConnection
import retrofit2.adapter.rxjava.Result

class KWKShareLinkCallback(req: String, private val model: KWKFragmentViewModel, context: Context) : ApiSubscriber(context, req, null) {

    override fun onNext(response: Any?) {
        super.onNext(response)
        model.loadingState.value = false

        val res = response as Result<*>?

        if (res?.response() != null) {
            val status = if (res.response() == null) HttpURLConnection.HTTP_BAD_REQUEST else res.response()!!.code()

            if (status < 400) { // there are no errors
                // A missing body or a body of another type ends handling here, so nothing is
                // shared.
                val kwkReferralLinkData = res.response()?.body() as? KWKReferralLinkData ?: return

                // A null referralLink also skips sharing, with no error reported.
                kwkReferralLinkData.referralLink?.let {link ->
                    val fullLink = KWKFragmentViewModel.buildShareUrl(model, link)
                    val shareMessage = context.getLocalizedString(R.string.wording_kwk_referral_share_text_)
                        .replace("{URL}", fullLink)

                    context.share(shareMessage)
                }
            } else { // the request failed with an HTTP error status
                // The key string must match the share-link branch in retryRequest for a 401 retry
                // to work.
                model.onHttpError(context, status, JsonHelper.parseRequestData(res), "SUB_KWK_GET_SHARE_LINK", false)
            }
        }
    }
}
