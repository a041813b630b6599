/*
 * Handles the response of the GDPR consent-texts request. On status 200, and only while the
 * fragment is attached, it stores the body as the fragment's GDPRConsentMeta and draws the consent
 * checkboxes. Any other status goes to the fragment's HTTP error handling, where a 401 repeats
 * this request after the session is refreshed.
 */
package de.elralia.android.ui.fragment.promo

import android.content.Context
import de.elralia.android.model.apimodel.GDPRConsentMeta
import de.elralia.android.model.singleton.ApiSubscriber
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result

/**
 * Callback for GDPR meta data API response.
 * On success, caches the meta and shows consent texts.
 * @see PromoAdConsentDetailFragment
 */
class GdprMetaCallback(
    key: String,
    private val fragment: PromoAdConsentDetailFragment,
    context: Context,
) : ApiSubscriber(context, key, fragment) {

    fun handleResponse(value: Result<*>?) {
        super.onNext(value)

        // If the result carries no HTTP response, nothing happens and the fragment's progress
        // overlay stays visible.
        if (value?.response() != null) {
            val status: Int = value.response()?.code() ?: 400
            if (status == 200) {
                // A detached fragment drops the result, so no view is touched after the screen has
                // gone.
                if (fragment.activity != null && fragment.isAdded) {
                    PromoAdConsentDetailFragment.setGdprConsentMeta(
                        fragment,
                        value.response()?.body() as GDPRConsentMeta?,
                    )
                    PromoAdConsentDetailFragment.onGdprMetaLoaded(fragment)
                }
            } else {
                fragment.onHttpError(
                    context,
                    status,
                    JsonHelper.parseRequestData(value),
                    "SUB_GDPR_META_GET",
                    true,
                )
            }
        }
    }

    override fun onNext(value: Any?) {
        handleResponse(value as Result<*>)
    }
}
