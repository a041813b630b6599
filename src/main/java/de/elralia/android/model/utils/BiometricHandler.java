/*
 * Runs a BiometricPrompt authentication on API 28 and later and forwards its outcomes to a
 * FingerprintListener, tagging each outcome with the integer context passed to startAuth.
 * startAuth stores that context and a fresh CancellationSignal, then asks the prompt to
 * authenticate on the activity's main executor, so callbacks arrive on the main thread. Success
 * maps to onFingerprintSuccess, errors other than cancellation map to onFingerprintFailed, and
 * failed or help events map to onFingerprintError; the dialog argument is null in every call.
 * cancelFingerprintScan cancels the signal and drops the listener, so later callbacks are ignored.
 */
package de.elralia.android.model.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import timber.log.Timber;

/**
 * Biometric authentication handler for Android P >= 28
 */
@RequiresApi(28)
public class BiometricHandler extends BiometricPrompt.AuthenticationCallback {

    private Activity mActivity;
    private FingerprintListener mListener;
    private CancellationSignal mCancellationSignal;
    private int mBiometricContext;

    public BiometricHandler(Activity activity, FingerprintListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void startAuth(final BiometricPrompt biometricPrompt, final BiometricPrompt.CryptoObject cryptoObject,
                          int context) {
        mBiometricContext = context;
        mCancellationSignal = new CancellationSignal();
        // Without the permission the method returns quietly: no prompt appears and no listener
        // callback fires, although the context and signal have already been replaced.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        biometricPrompt.authenticate(cryptoObject, mCancellationSignal, mActivity.getMainExecutor(), this);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        if (mListener != null)
            mListener.onFingerprintSuccess(mActivity, null, mBiometricContext);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Timber.d("onAuthenticationError (%s): %s", errorCode, errString);
        if (mListener != null && errorCode != BiometricPrompt.BIOMETRIC_ERROR_CANCELED)
            mListener.onFingerprintFailed(mActivity, null, mBiometricContext);
    }

    @Override
    public void onAuthenticationFailed() {
        Timber.d("onAuthenticationFailed");
        if (mListener != null)
            mListener.onFingerprintError(mActivity, null, mBiometricContext);

    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Timber.d("onAuthenticationHelp (%s): %s", helpCode, helpString);
        if (mListener != null)
            mListener.onFingerprintError(mActivity, null, mBiometricContext);
    }

    public void cancelFingerprintScan() {
        if (mCancellationSignal != null)
            mCancellationSignal.cancel();

        mListener = null;
    }

}
