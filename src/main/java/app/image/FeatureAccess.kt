package app.image

import android.content.Context
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.SessionHelper

/**
 * Evaluates authorization scopes and user state to determine feature accessibility within the app.
 */
abstract class FeatureAccess {

    companion object Checks {

        /**
         * Checks whether the user is logged in and has the notifications scope together with a SIM card or eSIM scope.
         *
         * @param context The context used to check the login state.
         * @return `true` if the user is logged in and the relevant scopes exist; otherwise `false`.
         */
        fun hasSimNotificationScope(context: Context): Boolean {
            val scopes = UserDataManager.getInstance().scope
            // Login is checked first, so the scopes only decide the result for a logged-in user.
            // Each scope must match a whole entry, so "mysimcard" does not also cover
            // "mysimcard:esim".
            return SessionHelper.isLoggedIn(context) &&
                    "mynotifications" in scopes &&
                    ("mysimcard" in scopes || "mysimcard:esim" in scopes)
        }

        /**
         * Checks if the customer may renew the contract with hardware only or with SIM only.
         *
         * @return `true` if the user is eligible for hardware-only or SIM-only renewal; otherwise `false`.
         */
        fun isContractRenewalEligible(): Boolean {
            val customer: CustomerData? = UserDataManager.getInstance().customer
            // A null customer yields false, and either renewal flag alone is enough.
            return (customer != null && customer.contractRenewalWithHardwareOnly) ||
                    (customer != null && customer.contractRenewalWithSimOnly)
        }

        /**
         * Determines whether the active session's user type is PUC.
         *
         * @param context Required application context.
         * @return `true` if the user type is PUC; `false` otherwise.
         */
        fun isPucCustomer(context: Context): Boolean {
            // The match is exact and case-sensitive, so any other value yields false.
            return UserDataManager.getInstance().getUserType(context) == "PUC"
        }

        /**
         * Checks if the current session's scopes contain any of the provided targets.
         *
         * @param context Context to validate authentication state.
         * @param scopesToCheck The scopes to validate against the session.
         * @return `true` if the user is logged in and possesses at least one target scope; otherwise `false`.
         */
        fun hasAnyScope(context: Context, scopesToCheck: ArrayList<String>): Boolean {
            // Uses the scope list of the current session; hasAnyScopeIn holds the matching rules.
            return hasAnyScopeIn(context, scopesToCheck, UserDataManager.getInstance().scope)
        }

        /**
         * Checks if any of the provided scopes is contained in the given scope list.
         *
         * @param context Context to validate authentication state.
         * @param scopesToCheck The scopes to validate against the given scope list.
         * @param scope The list of user authentication scopes to check against.
         * @return `true` if the user is logged in and possesses at least one target scope; otherwise `false`.
         */
        fun hasAnyScopeIn(
            context: Context,
            scopesToCheck: ArrayList<String>,
            scope: List<String>
        ): Boolean {
            // An empty scopesToCheck returns false without checking the login state. Otherwise a
            // logged-out user gets false even when a scope matches.
            for (scopeToCheck in scopesToCheck) {
                if (SessionHelper.isLoggedIn(context) && scope.contains(scopeToCheck)) {
                    return true
                }
            }
            return false
        }
    }
}
