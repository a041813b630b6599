/*
 * Base for consent screens that keeps an ApiManager for subclasses and handles failed requests as
 * an ApiSubscriber error handler. requestHandler is set in onCreate, so subclasses can only
 * enqueue requests after it has run. Every error first lifts the ApiManager restriction. A 401
 * then asks AccountManager to refresh the session, and any other code shows a snackbar if the view
 * still exists. handleBiometricLogin works on its own: it reads the stored biometric choice and
 * either offers the biometric dialog or writes the stored credentials back.
 */
package de.elralia.android.ui.fragment.consent

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.AccountManager
import de.elralia.android.model.singleton.ApiManager
import de.elralia.android.model.singleton.ApiSubscriber
import de.elralia.android.model.utils.BiometricHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.fragment.BaseToolbarFragment

abstract class AbstractConsentFragment : BaseToolbarFragment(), ApiSubscriber.ErrorHandler {
    /**
     * Null until onCreate runs; subclasses call it with safe calls, so a request made before then
     * is skipped instead of failing.
     */
    protected var requestHandler: ApiManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestHandler = ApiManager.getInstance()
    }

    /**
     * Handles an error of a request.
     *
     * @param errorCode the http status code
     * @param errorData the error message information
     */
    override fun onHttpError(
        context: Context,
        errorCode: Int,
        errorData: RequestData?,
        requestKey: String?,
        trackError: Boolean
    ) {
        // reset the "isRestricted" flag of the request handler
        ApiManager.getInstance().setRestricted(false)
        // A 401 is passed to AccountManager.refreshSession together with a Runnable that branches
        // on requestKey; every other status takes the snackbar path.
        if (errorCode == 401) {
            // refresh the session
            val action = Runnable {
                when (requestKey) {
                    "SUB_TEAVARO_SAVE" -> {}
                    else -> {}
                }
            }
            AccountManager.getInstance().refreshSession(getContext(), action)
        } else {
            // With no view, because the fragment is detached or its view is destroyed, the error
            // is not shown at all; errorData is not used for the message, and null is passed in
            // its place.
            val view: View? = getView()
            if (view != null) {
                UiHelpers.showSnackbar(
                    view,
                    null,
                    ResponseCacheHelper.getErrorMessage(view.getContext(), null),
                    null
                )
            }
        }
    }

    fun handleBiometricLogin() {
        // This guard keeps the getActivity()!! below from throwing when the fragment is not
        // attached.
        if (this.isAdded && getActivity() != null) {
            val context = getActivity()!!

            val accessor = SecurePrefs
            val loginCredentials = accessor.getString(
                context,
                "LOGIN_BIOMETRICS",
                null
            )
            val selected = accessor.getInt(
                context,
                "LOGIN_BIOMETRICS_SELECTED",
                0
            )

            // A selected value of 0 means no choice has been made yet, and the dialog opens only
            // if the device can use biometrics. A value of 1 with non-empty credentials writes
            // them back under the same key. Any other case does nothing, for example 0 on a device
            // without biometrics.
            if (BiometricHelper.canUseBiometrics(context) && selected == 0) {
                // if the user has not decided yet, open the dialog
                AccountManager.getInstance().showBiometricLoginDialog(context, loginCredentials, null)
            } else if (selected == 1 && !TextUtils.isEmpty(loginCredentials)) {
                // the user has already selected to sign in with biometrics: re-save the credentials
                accessor.putString(context, "LOGIN_BIOMETRICS", loginCredentials)
            }
        }
    }
}
