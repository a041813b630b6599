package consent

/**
 * Remembers, while the app runs, that the consent gate after login is through: the consents were
 * saved (consent info, settings or ad consent) or nothing was left to ask. Every instance reads
 * and writes the same flag.
 */
class ConsentDialogHelper {
    var isConsentShown: Boolean
        get() = consentShown
        set(value) {
            consentShown = value
        }

    companion object {
        @Volatile
        private var consentShown = false
    }
}
