/*
 * Replaces the custom fingerprint dialog with the system BiometricPrompt on Android P and later,
 * while reusing the parent's key generation, cipher setup and success, error and failure
 * callbacks. A BiometricHandler takes the place of the parent's FingerprintHandler. It is created
 * on every scan and cancelled by stopFingerprintScan and by the prompt's negative button. The
 * retry dialog is turned off, so scan errors only dismiss and track.
 */
package de.elralia.android.model.singleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import androidx.annotation.RequiresApi;

import de.elralia.android.R;
import de.elralia.android.model.utils.BiometricHandler;
import de.elralia.android.ui.fragment.FragmentRequestListener;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import timber.log.Timber;

public class AccountManagerP extends AccountManagerM {

    private BiometricHandler mBiometricHandler;

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void showConfirmFingerprintDialog(final Activity activity, final int requestType) {
        // The system prompt draws its own UI, so no custom dialog is built and the callbacks
        // receive a null dialog.
        scanFingerprint(activity, null, requestType, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void scanFingerprint(Activity activity, Dialog dialog, int requestType, FragmentRequestListener fragmentRequestListener) {
        if (fragmentRequestListener != null) {
            mFragmentRequestListener = fragmentRequestListener;
        }

        SecretKey key = null;
        try {
            key = generateKey();
        } catch (FingerprintException e) {
            Timber.e(e, "Failed to generate key");
        }

        // The handler is created before the cipher check, so the failure branch below can report
        // through it.
        mBiometricHandler = new BiometricHandler(activity, this);
        Cipher cipher = initCipher(key);
        if (cipher != null) {

            String fingerprintDialogTitle = activity.getString(R.string.authentication_btn_fingerprint);
            String fingerPrintDialogNeverButton = activity.getString(R.string.dialog_button_cancel);

            BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            // The negative button runs on the main executor and cancels the scan through the
            // handler.
            final BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                    .setTitle(WordingManager.getInstance().lookup(fingerprintDialogTitle))
                    .setNegativeButton(WordingManager.getInstance().lookup(fingerPrintDialogNeverButton), activity.getMainExecutor(),
                            (dialogInterface, i) -> mBiometricHandler.cancelFingerprintScan())
                    .build();

            mBiometricHandler.startAuth(prompt, cryptoObject, requestType);
        } else {
            mBiometricHandler.onAuthenticationFailed();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void stopFingerprintScan() {
        // Only the biometric handler is cancelled; this class never creates the parent's
        // fingerprint handler.
        if (mBiometricHandler != null)
            mBiometricHandler.cancelFingerprintScan();
    }

    @Override
    void showRetryFingerprintDialog(final Context context) {
        // The parent's onFingerprintError calls this for inbox and confirm requests. Here it does
        // nothing, so those errors show no follow-up dialog.
        return;
    }
}
