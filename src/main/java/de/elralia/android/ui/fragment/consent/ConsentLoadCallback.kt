/*
 * Handles the consent-text response for AdConsentFragment. It shows only the text types that the
 * fragment arguments request and stores their hashes for the later submit.
 */
package de.elralia.android.ui.fragment.consent

import android.content.Context
import android.view.View

import de.elralia.android.model.apimodel.GDPRConsentMeta
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.utils.UiHelpers

import retrofit2.adapter.rxjava.Result

class ConsentLoadCallback(
    apiKey: String,
    private val fragment: AdConsentFragment,
    context: Context
) : ApiSubscriber(context, apiKey, fragment) {

    /**
     * super.onNext runs the base subscriber handling first. If there is no response or no body,
     * the method returns early: the progress bar stays visible and the buttons stay disabled.
     */
    fun handleLoadResult(result: Result<*>) {
        super.onNext(result)

        result.response()?.let {
            val body = it.body() as GDPRConsentMeta? ?: return

            // Only the consent texts requested through the fragment arguments are shown
            val bundle = fragment.arguments
            if (bundle?.getBoolean("CONSENT_TYPE_BEW") == true) {
                // If the body has no "BEW" entry, the view shows parsed null text and the hash
                // stays null, so submitConsent leaves that consent out.
                val consentText = body.getText("BEW")

                fragment.bewTextView.text = UiHelpers.parseHtml(consentText?.text)
                fragment.bewTextHash = consentText?.hash
                fragment.bewTextView.visibility = View.VISIBLE
            } else {
                fragment.bewTextView.visibility = View.GONE
            }

            if (fragment.arguments?.getBoolean("CONSENT_TYPE_DAT") == true) {
                val passdataText = body.getText("DAT")
                fragment.datTextView.text = UiHelpers.parseHtml(passdataText?.text)
                fragment.datTextHash = passdataText?.hash
                fragment.datTextView.visibility = View.VISIBLE
            } else {
                fragment.datTextView.visibility = View.GONE
            }

            // The progress bar is hidden and the buttons are enabled only after both text views
            // are set up.
            fragment.progressBar.visibility = View.GONE

            fragment.setButtonsEnabled(true)
        }
    }

    override fun onNext(o: Any?) {
        // The unchecked cast throws if the subscriber receives anything other than a Result.
        handleLoadResult(o as Result<*>)
    }
}
