/*
 * Runs fingerprint login on Android M and later, from suggesting the feature through scanning to
 * handling the scan result. showSuggestFingerprintDialog keeps the entered password and leads to
 * showConfirmFingerprintDialog. That calls scanFingerprint, which builds a fresh keystore-backed
 * AES key and cipher and hands them to a FingerprintHandler. The handler is given this manager and
 * reports back through onFingerprintSuccess, onFingerprintError or onFingerprintFailed. Those
 * callbacks branch on the request type (0 login, 1 inbox, 2 confirm) and share mPassword and
 * mFragmentRequestListener with the dialogs. The preference "LOGIN_FINGERPRINT_SELECTED" is set to
 * 1 after a successful scan and to 2 when the user declines.
 */
package de.elralia.android.model.singleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import de.elralia.android.R;
import de.elralia.android.model.utils.FingerprintHandler;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.ui.fragment.FragmentRequestListener;
import de.elralia.android.ui.view.ElraliaDialog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import timber.log.Timber;

public class AccountManagerM extends AccountManager {

    /**
     * Keystore alias used for every key this class generates; each scan calls generateKey again
     * under this same alias.
     */
    private static final String KEY_NAME = "ELRALIA_FINGERPRINT";

    /**
     * Assigned only inside generateKey; initCipher reads it just to report its type to Crashlytics
     * when cipher setup fails.
     */
    private KeyStore mKeyStore;
    /**
     * Replaced with a new handler on every scanFingerprint call. stopFingerprintScan cancels it,
     * and showRetryFingerprintDialog needs it to be set, so a scan must have started before a
     * retry dialog is shown.
     */
    private FingerprintHandler mFingerprintHelper;

    /**
     * Shows a dialog to suggest login via fingerprint
     *
     * @param activity Activity against which the dialog is shown
     * @param password password to use for login (entered from user)
     */

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showSuggestFingerprintDialog(final Activity activity, final String password) {
        // The "later" text goes on the main button and the "yes" text on the secondary button (see
        // the builder below), so the cases here are decline first, then accept.
        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String input) {
            }

            @Override
            public void onButtonClick(Activity activity, String id, View view) {
                switch (view.getId()) {
                    // Declining stores 2, the same value the retry dialog stores when the user
                    // gives up, and only shows a snackbar; no scan is started.
                    case R.id.dialog_btn_main:
                        SharedPrefManager.saveIntToPreferences(activity, "LOGIN_FINGERPRINT_SELECTED", 2);
                        String snackbarText = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_confirmation_fingerprint_later));
                        showSnackbarMessage(activity, snackbarText);
                        TrackingManager.getInstance(activity).track(TrackingState.fingerprintRequestDialogCancel);
                        break;
                    case R.id.dialog_btn_second:
                        // The password is kept only when the user accepts, so that
                        // onFingerprintSuccess can save it under "LOGIN_FINGERPRINT" after the
                        // confirming scan succeeds.
                        mPassword = password;
                        // request type 2: confirm fingerprint
                        showConfirmFingerprintDialog(activity, 2);
                        TrackingManager.getInstance(activity).track(TrackingState.fingerprintRequestDialogConfirm);
                        break;
                    default:
                        break;
                }

            }
        };

        String fingerprintMenuHeadline = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_use_fingerprint));
        String fingerprintMenuCopy = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_reason_fingerprint));
        String fingerprintEnableBtnText = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_confirmation_dialog_button_yes));
        String fingerprintLaterBtnText = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_confirmation_dialog_button_no));
        String dialogId = null;
        // A null dialog id is passed on purpose, and the button labels are deliberately crossed
        // over as described for the listener above.
        DialogManager.showDialog(activity, new DialogManager.BundleBuilder().setDialogId(dialogId).setHeadline(fingerprintMenuHeadline).setCopy(fingerprintMenuCopy).setButtonMain(fingerprintLaterBtnText).setButtonSecondary(fingerprintEnableBtnText).build(), listener);
        TrackingManager.getInstance(activity).track(TrackingState.fingerprintRequestDialog);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showConfirmFingerprintDialog(final Activity context, final int requestType) {

        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String input) {

            }

            @Override
            public void onButtonClick(Activity activity, String id, View view) {
                // Only the main button is handled. It aborts the running scan and reports the
                // request as failed to the listener, if one is set.
                if (view.getId() == R.id.dialog_btn_main) {
                    String snackbarText = WordingManager.getInstance().lookup(context.getString(R.string.authentication_confirmation_fingerprint_later));
                    showSnackbarMessage(context, snackbarText);
                    stopFingerprintScan();
                    if (mFragmentRequestListener != null) {
                        mFragmentRequestListener.onFingerprintRequestFailed();
                    }
                }
            }
        };

        String fingerprintDialogCopy = WordingManager.getInstance().lookup(context.getString(R.string.authentication_scan_dialog_copy));
        String fingerprintDialogButtonText = WordingManager.getInstance().lookup(context.getString(R.string.authentication_scan_dialog_button_submit));
        String dialogId = null;
        // The returned dialog is kept because it has to reach the scan, so the fingerprint
        // callbacks can dismiss it.
        ElraliaDialog fingerPrintDialog = DialogManager.showDialog(context, new DialogManager.BundleBuilder().setDialogId(dialogId).setHeadline(null).setCopy(fingerprintDialogCopy).setButtonMain(fingerprintDialogButtonText).build(), listener, true);
        String fingerprintDialogImageCopy = WordingManager.getInstance().lookup(context.getString(R.string.authentication_scan_dialog_image_copy));
        fingerPrintDialog.showWithImage(true, context.getDrawable(R.drawable.ic_fingerprint_small_orange), fingerprintDialogImageCopy);
        // The dialog is not cancelable, so the main button is the only way out, and that button
        // also stops the scan.
        fingerPrintDialog.setCancelable(false);
        // Passing a null listener keeps whatever mFragmentRequestListener an earlier call stored.
        scanFingerprint(context, fingerPrintDialog, requestType, null);
    }

    /**
     * Starts a fingerprint scan for the given request type
     *
     * @param activity            Target activity
     * @param dialog              Dialog that gets shown to scan fingerprint
     * @param requestType         request type for specific scenario
     * @param fragmentRequestListener Listener to interact with Fragment
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void scanFingerprint(final Activity activity, Dialog dialog, final int requestType, FragmentRequestListener fragmentRequestListener) {

        // A null argument never clears the stored listener, so callbacks still go to the last
        // listener that was set.
        if (fragmentRequestListener != null) {
            mFragmentRequestListener = fragmentRequestListener;
        }

        // If key generation fails, the error is only logged and key stays null. initCipher still
        // receives it, and on an init failure it records "is null" for the key.
        SecretKey key = null;
        try {
            key = generateKey();
        } catch (FingerprintException e) {
            Timber.e(e, "Failed to generate key");
        }

        // The handler is created before the cipher check, so the failure branch below can also
        // report through it.
        mFingerprintHelper = new FingerprintHandler(activity, this);
        Cipher cipher = initCipher(key);

        // The fingerprint service is only asked for when a usable cipher exists. The cipher goes
        // in as a CryptoObject because the key needs user authentication.
        if (cipher != null) {
            FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
            mFingerprintHelper.startAuth(fingerprintManager, cryptoObject, dialog, requestType);
        } else {
            // With no cipher there is nothing to authenticate. The failure is reported through the
            // handler, which was constructed with this manager.
            mFingerprintHelper.onAuthenticationFailed();
        }
    }

    /**
     * Shown after a non-critical scan error. Its main button gives up: it stops the scan and
     * stores 2 just as a decline does. The second button only logs.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    void showRetryFingerprintDialog(final Context context) {

        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String input) {

            }

            @Override
            public void onButtonClick(Activity activity, String id, View view) {
                switch (view.getId()) {
                    case R.id.dialog_btn_main:
                        Timber.d("btn main");
                        stopFingerprintScan();
                        SharedPrefManager.saveIntToPreferences(context, "LOGIN_FINGERPRINT_SELECTED", 2);
                        break;
                    case R.id.dialog_btn_second:
                        Timber.d("btn second");
                        break;
                    default:
                        break;
                }

            }
        };

        String fingerprintDialogCopy = WordingManager.getInstance().lookup(context.getString(R.string.authentication_scan_dialog_retry_copy));
        String fingerprintDialogButtonText = WordingManager.getInstance().lookup(context.getString(R.string.authentication_scan_dialog_retry_button_submit));
        String dialogId = null;
        ElraliaDialog fingerPrintDialog = DialogManager.showDialog(context, new DialogManager.BundleBuilder().setDialogId(dialogId).setHeadline(null).setCopy(fingerprintDialogCopy).setButtonMain(fingerprintDialogButtonText).build(), listener);
        String fingerprintDialogImageCopy = WordingManager.getInstance().lookup(context.getString(R.string.authentication_scan_dialog_retry_image_copy));
        fingerPrintDialog.showWithImage(true, context.getDrawable(R.drawable.ic_fingerprint_small_error), fingerprintDialogImageCopy);
        fingerPrintDialog.setCancelable(false);
        // The new dialog is handed to the current handler in place of the dismissed scan dialog,
        // so that later callbacks act on this one.
        mFingerprintHelper.setCurrentDialog(fingerPrintDialog);
    }

    /**
     * Method ran when fingerprint authentication is successfully performed
     *
     * @param activity    Target activity
     * @param dialog      Dialog to dismiss after this
     * @param requestType request type for specific scenario
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onFingerprintSuccess(Activity activity, Dialog dialog, final int requestType) {

        // The dialog can be null, for example in the subclass, which starts a scan without a
        // custom dialog.
        if (dialog != null) {
            dialog.dismiss();
        }

        // A successful scan marks fingerprint login as enabled (1) for every request type.
        SharedPrefManager.saveIntToPreferences(activity, "LOGIN_FINGERPRINT_SELECTED", 1);
        // A password from the suggest flow is saved for later logins. Otherwise the saved one is
        // loaded, which is null if none was ever stored, and login then receives that null.
        if (!TextUtils.isEmpty(mPassword)) {
            SharedPrefManager.saveStringToPreferences(activity, "LOGIN_FINGERPRINT", mPassword);
        } else {
            mPassword = SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_FINGERPRINT", null);
        }

        // The scan is cancelled before the request-type handling, so a finished authentication
        // leaves no listening sensor.
        stopFingerprintScan();
        String msisdn = UserDataManager.getInstance().getMsisdn(activity);

        // Values other than 0, 1 and 2 fall through with only the preference and password steps
        // above.
        switch (requestType) {
            case 1: // inbox
                TrackingManager.getInstance(activity).track(TrackingState.inboxFingerprintSuccess);
                if (mFragmentRequestListener != null) {
                    mFragmentRequestListener.onFingerprintRequestSuccessful();
                }
                break;
            case 0: // login
                TrackingManager.getInstance(activity).track(TrackingState.fingerPrintLoginSuccess);
                // Logs in with the stored MSISDN and the password restored above, which replaces
                // manual entry.
                login(activity, msisdn, mPassword, mFragmentRequestListener, false, true, true);
                break;
            case 2: // confirm fingerprint
                TrackingManager.getInstance(activity).track(TrackingState.fingerprintDialogScanSuccess);
                String snackbarText = WordingManager.getInstance().lookup(activity.getString(R.string.authentication_confirmation_fingerprint_success));
                showSnackbarMessage(activity, snackbarText);
                break;
        }


    }

    /**
     * Method ran when fingerprint authentication throws a non-critical error
     *
     * @param activity    Target activity
     * @param dialog      Dialog to dismiss after this
     * @param requestType request type for specific scenario
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onFingerprintError(Activity activity, Dialog dialog, final int requestType) {
        if (dialog != null) {
            dialog.dismiss();
        }

        // Inbox and confirm requests offer a retry dialog. A login request instead reports the
        // error to the fragment listener, if one is set.
        switch (requestType) {
            case 1: // inbox
                TrackingManager.getInstance(activity).track(TrackingState.inboxFingerprintError);
                showRetryFingerprintDialog(activity);
                break;
            case 0: // login
                TrackingManager.getInstance(activity).track(TrackingState.fingerPrintLoginError);
                if (mFragmentRequestListener != null) {
                    mFragmentRequestListener.onFingerprintRequestError();
                }
                break;
            case 2: // confirm fingerprint
                TrackingManager.getInstance(activity).track(TrackingState.fingerprintDialogScanError);
                showRetryFingerprintDialog(activity);
                break;
        }
    }

    /**
     * Method ran when fingerprint authentication throws a critical error
     *
     * @param activity    Target activity
     * @param dialog      Dialog to dismiss after this
     * @param requestType request type for specific scenario
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onFingerprintFailed(Activity activity, Dialog dialog, int requestType) {
        // A critical failure can arrive before the dialog is on screen. In that case the dismissal
        // is put off until the dialog shows, so it never stays open.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                dialog.setOnShowListener(dialogInterface -> dialog.dismiss());
            }
        }

        if (mFragmentRequestListener != null) {
            mFragmentRequestListener.onFingerprintRequestFailed();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void stopFingerprintScan() {
        // Before the first scan there is no handler, so the call does nothing.
        if (mFingerprintHelper != null) {
            mFingerprintHelper.cancelFingerprintScan();
        }
    }

    /**
     * Generates a key to use for fingerprint authentication
     *
     * @return returns the generated key
     * @throws FingerprintException exception thrown if key generation fails
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    SecretKey generateKey() throws FingerprintException {

        try {
            // The Android keystore has to be loaded with a null parameter before use. The
            // KeyGenerator from the same provider keeps the key inside the keystore.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            mKeyStore.load(null);
            // The CBC mode and PKCS7 padding must match the transformation that initCipher
            // requests. Requiring user authentication means the key can only be used through a
            // fingerprint-authorized CryptoObject.
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            return keyGenerator.generateKey();
        } catch (ProviderException
                | IOException
                | GeneralSecurityException exc) {
            // Provider, I/O and security failures are all collapsed into one checked exception,
            // which scanFingerprint logs and then ignores.
            throw new FingerprintException(exc);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    Cipher initCipher(SecretKey key) {
        Cipher cipher;
        try {
            // Builds the "AES/CBC/PKCS7Padding" transformation from the same constants used in
            // generateKey.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (GeneralSecurityException e) {
            Timber.e(e, "Failed to get cipher");
            return null;
        }

        try {
            // This also fails when generateKey failed and key is null; both failures return null
            // and lead scanFingerprint into its failure branch.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (GeneralSecurityException e) {
            // These values are attached to crash reports so that a failed init shows whether the
            // keystore or the key was missing.
            Crashlytics.setString("keystore", mKeyStore != null ? mKeyStore.getType() : "is null");
            Crashlytics.setString("secret_key", key != null ? key.toString() : "is null");
            Timber.e(e, "Failed to init cipher");
            return null;
        }
        return cipher;
    }

    /**
     * Non-static inner class with a private constructor, so only this manager creates it, always
     * wrapping the underlying cause.
     */
    final class FingerprintException extends Exception {
        private FingerprintException(Exception e) {
            super(e);
        }
    }

}
