/*
 * Receives the result of the consent-change request sent by the promo consent screen and reports
 * it back to that fragment. The result goes to the base subscriber first. A status of 400 or above
 * records a failed tracking journey and then runs the fragment's HTTP error handling, while 200
 * finishes the journey.
 */
package de.elralia.android.ui.fragment.promo

import android.content.Context
import de.elralia.android.model.singleton.ApiSubscriber
import app.image.JsonHelper
import retrofit2.adapter.rxjava.Result

/**
 * Subscriber for
 * @see PromoAdConsentDetailFragment.sendAdConsentChange
 */
class AdConsentChangeCallback(
    key: String,
    private val fragment: PromoAdConsentDetailFragment,
    context: Context,
) : ApiSubscriber(context, key, fragment) {

    fun handleResponse(value: Result<*>?) {
        super.onNext(value)

        if (value?.response() != null) {
            val status: Int = value.response()?.code() ?: 400
            if (status >= 400) {
                PromoAdConsentDetailFragment.saveBewConsents(fragment)
                fragment.onHttpError(
                    context,
                    status,
                    JsonHelper.parseRequestData(value),
                    "SUB_ADCONSENT_CHANGE",
                    true,
                )
            }
            // Other 2xx and 3xx codes trigger neither branch, so the tracking journey stays open.
            if (status == 200) {
                PromoAdConsentDetailFragment.onAdConsentChanged(fragment)
            }
        }
    }

    override fun onNext(value: Any?) {
        handleResponse(value as Result<*>)
    }
}
