/*
 * Consent item of type AD_CONSENT_SCRATCH_GAME that starts out enabled and visible.
 */
package app.consent

class AdConsentScratchGame : ConsentItem() {
    override fun getType(): String = "AD_CONSENT_SCRATCH_GAME"

    init {
        enabled = true
        visible = true
    }

    companion object
}
