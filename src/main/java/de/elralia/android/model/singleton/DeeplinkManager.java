/*
 * Turns an external deeplink, given as a target string plus an optional id, into a numeric
 * DeeplinkData code and then opens the matching screen. setDeeplink does the string-to-code
 * mapping, and handleDeeplink switches on that code and calls one private handler. Most handlers
 * open a fragment through ElraliaFragmentManager only when a login token is stored under
 * "LOGIN_LAST_TOKEN". Two handlers instead park the deeplink in ElraliaFragmentManager when no
 * token is stored. The whole class is static with a private constructor, so it keeps no state of
 * its own.
 */
package de.elralia.android.model.singleton;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.DeeplinkData;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.ui.fragment.dashboard.DashboardFragment;

public final class DeeplinkManager {
    /**
     * Several targets can share one code, and a target's data string is kept only for codes 1, 2,
     * 3, 10 and 12. For example, ("bookTariffoption", "42") gives code 2 with id "42", while
     * ("voucherTopup", "42") gives code 4 with a null id. A code added here needs a matching case
     * in handleDeeplink, or it is silently ignored there.
     */
    public static DeeplinkData setDeeplink(String target, String data) {
        if (target != null) {
            switch (target) {
                case "showTariff":
                    return new DeeplinkData(1, data);
                case "showTariffOption":
                // Falls through, so both option targets produce the same code 2 and reach the same
                // handler.
                case "bookTariffoption":
                    return new DeeplinkData(2, data);
                case "singleTopup":
                    return new DeeplinkData(3, data);
                case "voucherTopup":
                    // For codes 4 to 9, 11 and 13 the data argument is discarded, because their
                    // handlers read no id.
                    return new DeeplinkData(4, null);
                case "changePassword":
                    return new DeeplinkData(5, null);
                case "changeContactdata":
                    return new DeeplinkData(6, null);
                case "setupPayment":
                    return new DeeplinkData(7, null);
                case "setConsult":
                    return new DeeplinkData(8, null);
                case "belatedMnp":
                    return new DeeplinkData(9, null);
                // The codes are not in target order: "renewContract" maps to 11 and "details" maps
                // to 10.
                case "renewContract":
                    return new DeeplinkData(11, null);
                case "details":
                    return new DeeplinkData(10, data);
                case "withdrawCancellation":
                    return new DeeplinkData(12, data);
                case "customCampaign1":
                    return new DeeplinkData(13, null);
            }
        }
        // A null target, or a string that matches no case (the comparison is case-sensitive),
        // gives null, and handleDeeplink does nothing with null.
        return null;
    }

    /**
     * Each call leads to at most one handler. Code 3 and any code not listed fall through without
     * any effect.
     */
    public static void handleDeeplink(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            switch (data.getTarget()) {
                case 1:
                    deeplinkToTariff(activity, data); break;
                case 2:
                    deeplinkToTariffOption(activity, data); break;
                case 5:
                    deeplinkToPasswordForm(activity, data); break;
                case 6:
                    deeplinkToContractForm(activity, data); break;
                case 8:
                    deeplinkToConsultForm(activity, data); break;
                case 7:
                    deeplinkToSetPayment(activity, data); break;
                // A single top-up deeplink is recognised but deliberately opens nothing here.
                case 3:
                    break;
                case 4:
                    deeplinkToVoucherTopup(activity, data); break;
                case 11:
                    // Calling equals on the literal means a null user type just fails the check.
                    // Only the "PUC" user type gets the contract renewal flow; everyone else is
                    // ignored.
                    if ("PUC".equals(UserDataManager.getInstance().getUserType(activity))) {
                        deeplinkToVVL(activity, data);
                    }
                    break;
                case 10:
                    deeplinkToDetail(activity, data);
                    break;
                case 9:
                    deeplinkToBelatedMnp(activity, data); break;
                case 12:
                    deeplinkToTariffAndShowWithdrawCancelation(activity, data); break;
                case 13:
                    deeplinkToScratchCard(activity); break;
            }
        }
    }

    /**
     * Unlike the other handlers, this one checks for no login token. It records a tracking event
     * and then replaces, rather than adds, a fragment in R.id.overlay instead of R.id.content.
     */
    private static void deeplinkToScratchCard(AppCompatActivity activity) {
        TrackingManager.getInstance(activity).track(TrackingState.promoScratchCard);
        ElraliaFragmentManager.getInstance().replaceFragment(activity, "ScratchPromoFragment", 84, R.id.overlay, 3, null);
    }

    /**
     * Needs a non-empty id. When no login token is stored, the deeplink is handed to
     * ElraliaFragmentManager instead of being opened. Only this method and deeplinkToDetail keep it;
     * the other handlers drop it while logged out.
     */
    private static void deeplinkToTariff(AppCompatActivity activity, DeeplinkData data) {
        if (data != null && !TextUtils.isEmpty(data.getId())) {
            if (TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                // not logged in yet: keep the deeplink for later
                ElraliaFragmentManager.getInstance().setDeeplinkData(data);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("TARIFF_ID", data.getId());
                ElraliaFragmentManager.getInstance().addFragment(activity, "TariffDetailFragment", 61, R.id.content, 1, true, bundle);
            }
        }
    }

    /**
     * This handler does not check the id the way deeplinkToTariff does, so whatever getId returns,
     * including null or empty, goes into the bundle. The two boolean flags tell the tariff detail
     * screen which extra state to show. Without a login token, the deeplink is dropped instead of
     * stored.
     */
    private static void deeplinkToTariffAndShowWithdrawCancelation(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ARGS_SHOW_WITHDRAW_CANCELATION_DIALOG", true);
                bundle.putBoolean("ARGS_SHOW_OLD", true);
                bundle.putString("TARIFF_ID", data.getId());
                ElraliaFragmentManager.getInstance().addFragment(activity, "TariffDetailFragment", 61, R.id.content, 1, true, bundle);
            }
        }
    }

    /**
     * Pops back to the dashboard and switches its view pager to page 1. All of this needs a stored
     * login token.
     */
    private static void deeplinkToVVL(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                FragmentManager fm = activity.getSupportFragmentManager();
                // go back to the dashboard
                while (fm.getBackStackEntryCount() > 0) {
                    activity.onBackPressed();
                }
                Fragment fragment = fm.findFragmentByTag("DashboardFragment");
                // If no fragment is tagged "DashboardFragment", or it has another type, nothing
                // more happens and the back stack has already been cleared.
                if (fragment != null && fragment instanceof DashboardFragment) {
                    // Both scroll flags are set on the shared ElraliaFragmentManager before the
                    // page switch, so they are already in place when the dashboard reacts to
                    // selectViewPager.
                    ElraliaFragmentManager.getInstance().setScroll(true);
                    ElraliaFragmentManager.getInstance().setBackScroll(true);
                    ((DashboardFragment) fragment).selectViewPager(1);
                }
            }
        }
    }

    /**
     * Opens the same "TariffDetailFragment" tag as deeplinkToTariff, but with 63 in place of 61.
     * This needs both a non-empty id and a login token, and the deeplink is not kept while logged
     * out.
     */
    private static void deeplinkToTariffOption(AppCompatActivity activity, DeeplinkData data) {
        if (data != null && !TextUtils.isEmpty(data.getId())) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                Bundle bundle = new Bundle();
                bundle.putString("TARIFF_ID", data.getId());
                ElraliaFragmentManager.getInstance().addFragment(activity, "TariffDetailFragment", 63, R.id.content, 1, true, bundle);
            }
        }
    }

    private static void deeplinkToPasswordForm(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                Bundle bundle = new Bundle();
                // Names the dashboard as the screen to return to once the password form is done.
                bundle.putString("BACK_TARGET", "DashboardFragment");
                ElraliaFragmentManager.getInstance().addFragment(activity, "ChangePasswordFragment", 0, R.id.content, 1, true, bundle);
            }
        }
    }

    private static void deeplinkToContractForm(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                // Opens the address form with no arguments, and only when a login token is stored.
                ElraliaFragmentManager.getInstance().addFragment(activity, "ChangeAddressFragment", 8, R.id.content, 1, true, null);
            }
        }
    }

    private static void deeplinkToConsultForm(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                ElraliaFragmentManager.getInstance().addFragment(activity, "GDPRConsentFragment", 4, R.id.content, 1, true, null);
            }
        }
    }

    private static void deeplinkToSetPayment(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                // A null user type, or any value other than "PUA", leads to the SEPA payment
                // fragment in the else branch.
                String userType = UserDataManager.getInstance().getUserType(activity);

                if(userType != null && userType.equals("PUA")) {
                    ElraliaFragmentManager.getInstance().addFragment(activity, "ChoosePaymentFragment", 11, R.id.content, 1, true, null);
                } else {
                    ElraliaFragmentManager.getInstance().addFragment(activity, "ChangePaymentFragmentSepa", 13, R.id.content, 1, true, null);
                }
            }
        }
    }

    private static void deeplinkToBelatedMnp(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                // Opens the belated number-porting check with no bundle, and only when logged in.
                ElraliaFragmentManager.getInstance().addFragment(activity, "BelatedMnpCheck", 80, R.id.content, 1, true, null);
            }
        }
    }

    private static void deeplinkToVoucherTopup(AppCompatActivity activity, DeeplinkData data) {
        if (data != null) {
            if (!TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                // Passes 3 where the other add calls pass 1, which is the same value used by
                // deeplinkToScratchCard.
                ElraliaFragmentManager.getInstance().addFragment(activity, "TopupVoucherFragment", 69, R.id.content, 3, true, null);
            }
        }
    }

    /**
     * Works like deeplinkToTariff: it needs a non-empty id and stores the deeplink when no login
     * token exists. The id is passed on as PROMO_ID to the promo detail screen.
     */
    private static void deeplinkToDetail(AppCompatActivity activity, DeeplinkData data) {
        if (data != null && !TextUtils.isEmpty(data.getId())) {
            if (TextUtils.isEmpty(SharedPrefManager.getStringFromPreferencesById(activity, "LOGIN_LAST_TOKEN", null))) {
                // not logged in yet: keep the deeplink for later
                ElraliaFragmentManager.getInstance().setDeeplinkData(data);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("PROMO_ID", data.getId());
                ElraliaFragmentManager.getInstance().addFragment(activity, "PromoDetailFragment", 76, R.id.content, 1, true, bundle);
            }
        }
    }

    /**
     * A private constructor means the class is never instantiated; it is used only through its
     * static methods.
     */
    private DeeplinkManager() {
    }
}
