package form

/**
 * Told by AccountManager how a login, password reset or biometric prompt that a form started has
 * ended, so the form can stop its progress and show the outcome.
 */
interface FormListener {
    fun hideLoading()

    fun onLoginFailed()

    fun onBiometricSuccess()

    fun onBiometricFailed()

    fun onBiometricError()
}
