/*
 * Handles the aggregated-consent response that the promo consent screen requests on every resume.
 * Below 400, and only while the fragment is attached, the body is stored as the fragment's
 * ConsentData. A blacklisted user, or one who has given both consents, is sent straight on. Anyone
 * else gets the GDPR texts loaded, so the missing consents can be shown.
 */
package de.elralia.android.ui.fragment.promo

import android.content.Context
import de.elralia.android.model.apimodel.ConsentData
import de.elralia.android.model.singleton.ApiSubscriber
import retrofit2.adapter.rxjava.Result

/**
 * Callback for tariff consent aggregated API response.
 * @see AdConsentChangeCallback
 */
class TariffConsentCallback(
    key: String,
    private val fragment: PromoAdConsentDetailFragment,
    context: Context,
) : ApiSubscriber(context, key, fragment) {

    fun handleResponse(value: Result<*>?) {
        super.onNext(value)

        if (value?.response() != null) {
            val status: Int = value.response()?.code() ?: 400
            // Any status under 400 counts as success here, while AdConsentChangeCallback acts only
            // on 200.
            if (status < 400) {
                if (fragment.activity != null && fragment.isAdded) {
                    PromoAdConsentDetailFragment.setConsentData(
                        fragment,
                        value.response()?.body() as ConsentData?,
                    )

                    // A null body stores null and stops here, leaving the progress overlay shown.
                    if (PromoAdConsentDetailFragment.getConsentData(fragment) != null) {
                        if ((
                                PromoAdConsentDetailFragment.getConsentData(fragment)
                                    ?.isBlacklisted == true
                                ) ||
                            (
                                PromoAdConsentDetailFragment.getConsentData(fragment)?.isAdConsent == true &&
                                    PromoAdConsentDetailFragment.getConsentData(fragment)?.isPassData == true
                                )
                        ) {
                            PromoAdConsentDetailFragment.onConsentsAccepted(fragment)
                        } else {
                            // Loads the GDPR texts; GdprMetaCallback then draws the checkboxes.
                            PromoAdConsentDetailFragment.reloadAdConsent(fragment, false)
                        }
                    }
                }
            } else {
                // The body is passed as the error's request data. The key lets a 401 repeat this
                // request after the session refresh.
                fragment.onHttpError(
                    context,
                    status,
                    value.response()?.body() as ConsentData?,
                    "SUB_TARIFF_PROMOTION_AD_CONSENT_GET",
                    true,
                )
            }
        }
    }

    override fun onNext(value: Any?) {
        handleResponse(value as Result<*>)
    }
}
