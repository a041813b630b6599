package de.elralia.android.ui.fragment;

/**
 * Callbacks for fingerprint request failure, success and error, plus a general request-finished
 * signal.
 */
public interface FragmentRequestListener {

    void onFingerprintRequestFailed();

    void onFingerprintRequestSuccessful();

    void onFingerprintRequestError();

    void onRequestFinished();
}
