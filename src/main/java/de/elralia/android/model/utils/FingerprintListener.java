/*
 * Receives fingerprint or biometric results with the activity, a possibly null dialog and the
 * requesting context code.
 */
package de.elralia.android.model.utils;

import android.app.Activity;
import android.app.Dialog;

public interface FingerprintListener {
    void onFingerprintError(Activity activity, Dialog dialog, int fpContext);

    void onFingerprintSuccess(Activity activity, Dialog dialog, int fpContext);

    void onFingerprintFailed(Activity activity, Dialog dialog, int fpContext);
}
