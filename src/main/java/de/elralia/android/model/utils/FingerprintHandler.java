/*
 * Runs a FingerprintManager authentication on API 23 and later and relays its events to a
 * FingerprintListener, together with the activity, the current dialog and the integer context set
 * in startAuth. setCurrentDialog can swap the dialog while a scan runs, so later callbacks carry
 * the newest one. Error codes other than cancellation go to onFingerprintFailed, help and failed
 * attempts go to onFingerprintError, and success goes to onFingerprintSuccess.
 * cancelFingerprintScan ends the scan and clears the listener, after which every callback does
 * nothing.
 */
package de.elralia.android.model.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import android.util.Log;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Activity mContext;
    private FingerprintListener mListener;
    private CancellationSignal mCancellationSignal;
    private Dialog mDialog;
    private int mFingerprintContext;

    public FingerprintHandler(Activity context, FingerprintListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject, Dialog currentDialog, int context) {
        mDialog = currentDialog;
        mFingerprintContext = context;
        mCancellationSignal = new CancellationSignal();
        // A missing permission ends the call before authenticate, so no callback fires; the
        // dialog, the context and the new signal are already stored.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
    }

    /**
     * Retargets later callbacks at a newly shown dialog without restarting the scan.
     */
    public void setCurrentDialog(Dialog currentDialog) {
        mDialog = currentDialog;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Log.d("ElraliaApplication", "FingerprintHandler onAuthenticationError errMsgId: " + errMsgId);
        if (mListener != null) {
            // Cancelled scans are not reported as failures.
            if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
                mListener.onFingerprintFailed(mContext, mDialog, mFingerprintContext);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Log.d("ElraliaApplication", "FingerprintHandler onAuthenticationHelp helpMsgId: " + helpMsgId);
        if (mListener != null)
            mListener.onFingerprintError(mContext, mDialog, mFingerprintContext);
    }

    @Override
    public void onAuthenticationFailed() {
        Log.d("ElraliaApplication", "FingerprintHandler onAuthenticationFailed ");
        if (mListener != null)
            mListener.onFingerprintError(mContext, mDialog, mFingerprintContext);
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {

        if (mListener != null)
            mListener.onFingerprintSuccess(mContext, mDialog, mFingerprintContext);

    }

    public void cancelFingerprintScan() {
        if (mCancellationSignal != null)
            mCancellationSignal.cancel();

        // ensure that cancelling does not trigger further listener callbacks
        mListener = null;
    }

}
