/*
 * Consent item identified by the type string AD_CONSENT_PROMO, left disabled and hidden.
 */
package app.consent

class AdConsentPromo : ConsentItem(){
    override fun getType(): String {
        return "AD_CONSENT_PROMO"
    }

    companion object
}
