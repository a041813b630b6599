/*
 * Picks the item class by an exact match on consentType, then ORs the two required flags into that
 * item's defaults and copies title and description over.
 */
package consentfactory

import app.consent.AdConsentPromo
import app.consent.AdConsentScratchGame
import app.consent.ConsentItem

/**
 * Builds the consent configuration of the ad-consent screen from its arguments. The scratch game
 * has its own item; every other type (the promotions pass none) is a promotion. A required consent
 * turns its check on: the ad consent enables the item, the data consent makes it visible.
 */
object ConsentConfigFactory {

    @JvmStatic
    fun create(
        consentType: String?,
        adConsentRequired: Boolean,
        passDataRequired: Boolean,
        title: String?,
        description: String?
    ): ConsentItem {
        // A null or unknown consentType does not match, so it yields a promotion.
        val item: ConsentItem = if (consentType == "AD_CONSENT_SCRATCH_GAME") AdConsentScratchGame() else AdConsentPromo()
        // The OR never clears a default: with false input, the item's own value stands.
        item.enabled = item.enabled || adConsentRequired
        item.visible = item.visible || passDataRequired
        item.title = title
        item.description = description
        return item
    }
}
