/*
 * Holds the actions behind profile list entries rather than drawing rows. isForViewType returns
 * false for every item, so an adapter delegate manager never asks it to create or bind a view.
 * onSwitch handles switch toggles by type code, recording tracking events and writing shared
 * preferences. onOpen handles taps by type code, mostly pushing a fragment by tag into
 * R.id.content with a bundle that names ProfileFragment as the back target. Both methods are
 * package-private and take the hosting activity, which their branches use for tracking,
 * preferences, dialogs and fragment transactions.
 */
package de.elralia.android.model.adapter.delegate.profile;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import com.mikepenz.aboutlibraries.LibsBuilder;

import de.elralia.android.R;
import form.FormListener;
import de.elralia.android.model.adapter.ProfileTextAdapter;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class ProfileDelegate extends AdapterDelegate<List<ViewItem>> {

    DialogManager.OnDialogButtonClickListener mOnDialogButtonClickListener;
    ProfileTextAdapter.OnItemClickListener mInfoClickListener;

    @Override
    public boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        // Because this is always false, onCreateViewHolder and onBindViewHolder below are never
        // reached through delegate dispatch.
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

    }

    /**
     * Only types 1 and 19 have effects; any other type returns without tracking or storing
     * anything. Each handled branch records its tracking event with the new switch state before
     * changing anything else.
     */
    void onSwitch(final AppCompatActivity activity, int type, boolean isChecked, @NonNull FormListener listener) {
        switch (type) {
            case 1:
                // Type 1 keeps three things in step: the tracking event, the PUSH_ACTIVE
                // preference, and the push setting applied through Utils.setPush.
                TrackingManager.getInstance(activity).track(TrackingState.profileChangeNotification, isChecked);
                SharedPrefManager.saveBooleanToPreferences(activity, "PUSH_ACTIVE", isChecked);
                Utils.setPush(activity, isChecked);
                break;
            case 19:
                Log.d("ElraliaApplication", "isChecked: " + isChecked);
                // Turning this on writes no preference here; it only opens the biometric password
                // dialog and hands it the listener. Turning it off clears the stored
                // LOGIN_FINGERPRINT string and writes 2 under LOGIN_FINGERPRINT_SELECTED.
                if (isChecked) {
                    TrackingManager.getInstance(activity).track(TrackingState.profileFingerprintUsageSwitch, true);
                    AccountManager.getInstance().showPasswordForBiometricDialog(activity, listener);
                } else {
                    TrackingManager.getInstance(activity).track(TrackingState.profileFingerprintUsageSwitch, false);
                    SharedPrefManager.saveIntToPreferences(activity, "LOGIN_FINGERPRINT_SELECTED", 2);
                    SharedPrefManager.saveStringToPreferences(activity, "LOGIN_FINGERPRINT", null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overload for entries with no extra value; value is then null, which only type 80 reads.
     */
    void onOpen(@NonNull final AppCompatActivity activity, String fragment, int type) {
        onOpen(activity, fragment, type, null);
    }

    /**
     * Codes with a fixed destination ignore the fragment argument; only the default branch uses
     * it. Every fragment branch passes the type code, the same container and the same two trailing
     * arguments to addFragmentByTag.
     */
    void onOpen(@NonNull final AppCompatActivity activity, String fragment, int type, String value) {

        // DATA FOR THE BACK BUTTON, WE WANT TO JUMP BACK TO THE PROFILE FRAGMENT
        Bundle args = new Bundle();
        String backFragmentName = "ProfileFragment";
        args.putString("BACK_TARGET", backFragmentName);

        switch (type) {
            case 0:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "ChangePasswordFragment", type, R.id.content, 1, true, args);
                break;
            case 2:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "ReportsFragment", type, R.id.content, 1, true, args);
                break;
            case 3:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "OrderSimRepCardFragment", type, R.id.content, 1, true, args);
                break;
            case 4:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "GDPRConsentFragment", type, R.id.content, 1, true, args);
                break;
            case 5:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "PrivacyFragment", type, R.id.content, 1, true, args);
                break;
            case 6:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "WebviewTextFragment", type, R.id.content, 1, true, args);
                break;
            case 7:
                // Type 7 leaves the app for the store listing and opens no fragment, so args goes
                // unused. The same holds for type 18, which starts the LibsBuilder library screen
                // with licences shown.
                TrackingManager.getInstance(activity).track(TrackingState.profileRateApp);
                Utils.openPlayStore(activity);
                break;
            case 8:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "ChangeAddressFragment", type, R.id.content, 1, true, args);
                break;
            case 13:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "ChangePaymentFragmentSepa", type, R.id.content, 1, true, args);
                break;
            case 11:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "ChoosePaymentFragment", type, R.id.content, 1, true, args);
                break;
            case 18:
                new LibsBuilder()
                        .withLicenseShown(true)
                        .start(activity);

                break;
            case 80:
                // The tracking event gets the raw value before the branch. Only the exact string
                // "none" opens BelatedMnpCheck, and that fragment gets null instead of args, so it
                // has no BACK_TARGET. Any other value goes to showPortingStateDialog, including
                // the null from the three-argument overload.
                TrackingManager.getInstance(activity).track(TrackingState.belatedMNPStatus, value);
                if (!"none".equals(value)) {
                    DialogManager.showPortingStateDialog(activity, value);
                } else {
                    ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "BelatedMnpCheck", type, R.id.content, 1, true, null);
                }
                break;
            case 15:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "ActivateSimRepCard", type, R.id.content, 1, true, args);
                break;
            case 16:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "ChangeBillingFragment", type, R.id.content, 1, true, args);
                break;
            case 20:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "ProfileExportFragment", type, R.id.content, 1, true, args);
                break;
            case 21:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "SimcardLockFragment", type, R.id.content, 1, true, args);
                break;
            case 22:
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, "SimcardUnlockFragment", type, R.id.content, 1, true, args);
                break;
            default:
                // Fallback for every code not listed above: the caller's fragment tag is opened
                // with the same back-target bundle, passed through as given.
                ElraliaFragmentManager.getInstance().addFragmentByTag(activity, fragment, type, R.id.content, 1, true, args);
                break;
        }
    }
}
