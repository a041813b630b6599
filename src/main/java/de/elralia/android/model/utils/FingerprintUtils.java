/*
 * Answers two questions about fingerprint login. The first is whether the device can use it now,
 * checking the API level, the system FingerprintManager, sensor presence and enrolled
 * fingerprints, in that order. The second is whether the user has turned it on, read from stored
 * preferences. A failed check or an exception yields false.
 */
package de.elralia.android.model.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;

import timber.log.Timber;

public final class FingerprintUtils {
    private FingerprintUtils() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkFingerprintEnabled(final Activity activity) {
        // Below API 23 the FingerprintManager class does not exist, so the check returns before
        // touching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        FingerprintManager fpViewManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fpViewManager == null) {
            Timber.d("fingerprint: fingerprintManager is null");
            return false;
        }

        try {
            // check if the hardware (read fingerprint sensor) is available.
            if (!fpViewManager.isHardwareDetected()) {
                Timber.d("fingerprint: Your device doesn't support fingerprint authentication");
                return false;
            }

            // check if user has configured at least one fingerprint
            if (!fpViewManager.hasEnrolledFingerprints()) {
                Timber.d("fingerprint: No fingerprint configured. Please register at least one fingerprint in your device's Settings");
                return false;
            }

            return true;
        } catch (Exception e) {
            Timber.e(e, "Check for fingerprint hardware failed unexpected");
            return false;
        }
    }


    public static boolean hasFingerPrintOption(Context context) {
        String login = SharedPrefManager.getStringFromPreferencesById(context, "LOGIN_FINGERPRINT", null);
        int fingerPrintSelected = SharedPrefManager.getIntFromPreferencesById(context, "LOGIN_FINGERPRINT_SELECTED", 0);
        // Both conditions must hold: the stored state must equal USE_FINGERPRINT_ENABLED, and a
        // non-empty LOGIN_FINGERPRINT value must exist. A missing selection defaults to 0, which
        // means not set.
        if (fingerPrintSelected == Constants.USE_FINGERPRINT_ENABLED && !TextUtils.isEmpty(login))
            return true;

        return false;
    }
}
