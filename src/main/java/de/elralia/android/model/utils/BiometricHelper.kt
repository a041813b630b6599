/*
 * Checks whether the device can currently authenticate with a strong or weak biometric, and
 * whether biometric login is switched on with a stored value to use. Both checks are stateless,
 * and the second only reads SecurePrefs.
 */
package de.elralia.android.model.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.biometric.BiometricManager
import timber.log.Timber

object BiometricHelper {

    @JvmStatic
    fun canUseBiometrics(activity: Activity): Boolean {
        val biometricManager = BiometricManager.from(activity)
        // Only BIOMETRIC_SUCCESS gives true. Every other status, including ones not listed here,
        // gives false, and only the three named errors are logged.
        when (val status =
            biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                        BiometricManager.Authenticators.BIOMETRIC_WEAK,
            )) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                Timber.d("App can authenticate using biometrics.")
                return true
            }

            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                Timber.d("No biometric features available on this device.")
                return false
            }

            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                Timber.d("Biometric features are currently unavailable.")
                return false
            }

            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                Timber.d("The user hasn't associated any biometric credentials with their account.")
                return false
            }

            else -> return false
        }
    }

    @JvmStatic
    fun isBiometricLoginEnabled(context: Context?): Boolean {
        val loginBiometrics =
            SecurePrefs.getString(context, "LOGIN_BIOMETRICS", null)
        val biometricsEnabledBoolean =
            SecurePrefs.getInt(context, "LOGIN_BIOMETRICS_SELECTED", 0)
        // Both conditions must hold: the flag must be exactly 1, and the stored string must be
        // non-null and non-empty, since TextUtils.isEmpty treats null as empty.
        return biometricsEnabledBoolean == 1 && !TextUtils.isEmpty(loginBiometrics)
    }
}
