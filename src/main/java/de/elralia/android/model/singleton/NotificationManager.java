/*
 * Checks three account conditions: low balance, low volume and a paused tariff. Each runs as a
 * background request through ApiManager and, when the answer is positive, shows a dialog. Every
 * check is skipped until a "next check" timestamp in shared preferences has passed, and also needs
 * a logged-in user with an MSISDN. A successful response with the flag set stores now plus the
 * server's cooldown in days as the new timestamp, then builds the dialog text through
 * WordingManager. Other response codes go to handleErrorInRequest, which on 401 refreshes the
 * login and runs the same check again with forceGet set to true.
 */
package de.elralia.android.model.singleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.LowBalanceData;
import de.elralia.android.model.apimodel.LowVolumeData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.TariffPausedData;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;

import java.util.regex.Pattern;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * A process-wide singleton. It is also the Listener passed to generateUniqueKey for its own
 * requests.
 */
public final class NotificationManager implements ApiSubscriber.Listener {
    private final ApiManager mManager;
    private static NotificationManager sInstance;

    private NotificationManager() {
        // Takes the ApiManager singleton once; all later enqueue calls go through this reference.
        this.mManager = ApiManager.getInstance();
    }

    public synchronized static NotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationManager();
        }

        return sInstance;
    }

    /**
     * checks if the balance of the user is low
     * will do nothing if cooldown is active
     *
     * @param context  activity context
     */
    public void checkLowBalance(final Context context, boolean forceGet) {
        // The default of 0 means a user who was never checked passes the time test right away. The
        // timestamp only moves forward when a dialog is actually due, so a negative answer allows
        // the next call to check again.
        long nextCheck = SharedPrefManager.getLongFromPreferencesById(context, "LOW_BALANCE_CHECK_NEXT", 0);
        if (System.currentTimeMillis() > nextCheck) {
            String msisdn = UserDataManager.getInstance().getMsisdn(context);
            if (AccountManager.getInstance().isLoggedIn(context) && !TextUtils.isEmpty(msisdn)) {
                // The tag also names the request in handleErrorInRequest, so the two strings must
                // stay identical for the 401 retry to find this check.
                String key = mManager.generateUniqueKey(this, "SUB_LOW_BALANCE_GET");
                ApiSubscriber<Result<LowBalanceData>> subscriber = getLowBalanceSubscriber(context, key);
                Observable<Result<LowBalanceData>> observable;
                observable = ObservableBuilder.getInstance().getLowBalance(msisdn);
                // forceGet is simply passed on to the ApiManager queue; the cooldown test above
                // still applies even when it is true.
                mManager.enqueue(observable, subscriber, forceGet);
            }
        }
    }

    /**
     * checks if the volume of the user is low
     * will do nothing if cooldown is active
     *
     * @param context  activity context
     */
    public void checkLowVolume(final Context context, boolean forceGet) {
        long nextCheck = 0;
        // If reading the stored value throws ClassCastException, the error is logged and nextCheck
        // stays 0, so the check runs instead of failing.
        try {
            nextCheck = SharedPrefManager.getLongFromPreferencesById(context, "LOW_VOLUME_CHECK_NEXT", 0);
        } catch (ClassCastException e) {
            Log.e("ElraliaApplication", "checkLowVolume: " + e.toString());
        }

        if (System.currentTimeMillis() > nextCheck) {
            String msisdn = UserDataManager.getInstance().getMsisdn(context);
            if (AccountManager.getInstance().isLoggedIn(context) && !TextUtils.isEmpty(msisdn)) {
                String key = mManager.generateUniqueKey(this, "SUB_LOW_VOLUME_GET");
                ApiSubscriber<Result<LowVolumeData>> subscriber = getLowVolumeSubscriber(context, key);
                Observable<Result<LowVolumeData>> observable = ObservableBuilder.getInstance().getLowVolume(msisdn);

                mManager.enqueue(observable, subscriber, forceGet);
            }
        }
    }

    /**
     * checks if the user has a paused tariff
     * will do nothing if cooldown is active
     *
     * @param context  activity context
     */
    public void checkTariffPaused(final Context context, boolean forceGet) {
        long nextCheck = SharedPrefManager.getLongFromPreferencesById(context, "PAUSED_TARIFF_CHECK_NEXT", 0);
        if (System.currentTimeMillis() > nextCheck) {
            String msisdn = UserDataManager.getInstance().getMsisdn(context);
            if (AccountManager.getInstance().isLoggedIn(context) && !TextUtils.isEmpty(msisdn)) {
                String key = mManager.generateUniqueKey(this, "SUB_PAUSED_TARIFF_GET");
                ApiSubscriber<Result<TariffPausedData>> subscriber = getPausedTariffSubscriber(context, key);
                Observable<Result<TariffPausedData>> observable = ObservableBuilder.getInstance().getTariffPaused(msisdn);
                mManager.enqueue(observable, subscriber, forceGet);
            }
        }
    }

    @NonNull
    private ApiSubscriber<Result<LowBalanceData>> getLowBalanceSubscriber(final Context context, String key) {
        return new ApiSubscriber<Result<LowBalanceData>>(context, key, null) {
            @Override
            public void onNext(Result<LowBalanceData> lowBalanceDataResult) {
                // Calls the base subscriber first. After that, a null result or a result with no
                // HTTP response (a transport error) is silently ignored.
                super.onNext(lowBalanceDataResult);
                if (lowBalanceDataResult != null && lowBalanceDataResult.response() != null) {
                    int code = lowBalanceDataResult.response().code();
                    // Only 200, 201 and 204 count as success. A 204 normally has no body, and the
                    // show method then does nothing because the data is null.
                    if (code == 200 || code == 201 || code == 204) {
                        showLowBalanceDialog(context, lowBalanceDataResult.response().body());
                    } else {
                        NotificationManager.this.handleErrorInRequest(context, code, GsonUtils.parseErrorBody(lowBalanceDataResult), "SUB_LOW_BALANCE_GET");
                    }
                }
            }
        };
    }

    private void showLowBalanceDialog(Context context, LowBalanceData data) {
        // Nothing happens unless the data reports a low balance, so neither the cooldown nor
        // tracking is touched otherwise.
        if (data != null && data.isLowBalance()) {
            TrackingManager.getInstance(context).track(TrackingState.notificationBalanceTooLow);
            long cooldown = data.getCooldown();
            // The cooldown is a long, so the whole product is computed in long arithmetic. For
            // example, 3 days gives 3 × 86,400,000 = 259,200,000 ms added to the current time.
            SharedPrefManager.saveLongToPreferences(context, "LOW_BALANCE_CHECK_NEXT", System.currentTimeMillis() + cooldown * 24 * 60 * 60 * 1000);
            String wordingHeadlineId = context.getString(R.string.dashboard_dialog_low_balance_headline);
            String wordingCopyId = context.getString(R.string.dashboard_dialog_low_balance_copy);
            String wordingButtonId = context.getString(R.string.dashboard_dialog_low_balance_button);

            String wordingHeadline = WordingManager.getInstance().lookup(wordingHeadlineId);
            String wordingCopy = WordingManager.getInstance().lookup(wordingCopyId);
            if (data.getBookingDate() != null) {
                // Replaces every {DATE} placeholder, in any letter case, with the formatted
                // booking date. Pattern.quote makes the braces literal instead of regex syntax.
                wordingCopy = wordingCopy.replaceAll("(?i)" + Pattern.quote("{DATE}"), Utils.formatDateString(data.getBookingDate()));
            }
            // Only the button lookup passes its own id as the second argument; headline and copy
            // use the one-argument lookup.
            String wordingButton = WordingManager.getInstance().lookup(wordingButtonId, wordingButtonId);

            DialogManager.showDialog(context, new DialogManager.BundleBuilder()
                    .setHeadline(wordingHeadline).setCopy(wordingCopy)
                    .setButtonMain(wordingButton).build(), null);
        }
    }


    @NonNull
    private ApiSubscriber<Result<LowVolumeData>> getLowVolumeSubscriber(final Context context, String key) {
        return new ApiSubscriber<Result<LowVolumeData>>(context, key, null) {
            @Override
            public void onNext(Result<LowVolumeData> lowVolumeDataResult) {
                super.onNext(lowVolumeDataResult);
                if (lowVolumeDataResult != null && lowVolumeDataResult.response() != null) {
                    int code = lowVolumeDataResult.response().code();
                    if (code == 200 || code == 201 || code == 204) {
                        showLowVolumeDialog(context, lowVolumeDataResult.response().body());
                    } else {
                        NotificationManager.this.handleErrorInRequest(context, code, GsonUtils.parseErrorBody(lowVolumeDataResult), "SUB_LOW_VOLUME_GET");
                    }
                }
            }
        };
    }

    private void showLowVolumeDialog(final Context context, final LowVolumeData data) {
        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(Activity activity, String tag, View v) {
                // The dialog's main button carries the cancel wording and does nothing here. The
                // secondary button carries the submit wording and opens the tariff option detail.
                switch (v.getId()) {
                    case R.id.dialog_btn_main:
                        break;
                    case R.id.dialog_btn_second:
                        Bundle bundle = new Bundle();
                        bundle.putString("TARIFF_ID", data.getTariffOptionId());
                        // Casts the context captured when the dialog was built, not the activity
                        // passed in, so the check must have been started with an
                        // AppCompatActivity. It uses 63 as in the tariff-option deeplink.
                        ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity)context, "TariffDetailFragment", 63, R.id.content, 1, true, bundle);
                        break;
                    default:
                }
            }

            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String input) {
            }
        };
        // Unlike the other two dialogs, no tracking event is recorded for low volume.
        if (data != null && data.isLowVolume()) {
            long cooldown = data.getCooldown();
            SharedPrefManager.saveLongToPreferences(context, "LOW_VOLUME_CHECK_NEXT", System.currentTimeMillis() + cooldown * 24 * 60 * 60 * 1000);

            String wordingHeadlineId = context.getString(R.string.dashboard_dialog_low_volume_headline);
            String wordingCopyId = context.getString(R.string.dashboard_dialog_low_volume_copy);
            String wordingButtonSubmitId = context.getString(R.string.dashboard_dialog_low_volume_button_submit);
            String wordingButtonCancelId = context.getString(R.string.dashboard_dialog_low_volume_button_cancel);

            String wordingHeadline = WordingManager.getInstance().lookup(wordingHeadlineId, wordingHeadlineId);
            String wordingCopy = WordingManager.getInstance().lookup(wordingCopyId, wordingCopyId);
            // The cancel wording goes on the main button and the submit wording on the secondary
            // button, which matches the listener's switch above.
            String wordingButtonMain = WordingManager.getInstance().lookup(wordingButtonCancelId);
            String wordingButtonSub = WordingManager.getInstance().lookup(wordingButtonSubmitId);

            DialogManager.showDialog(context, new DialogManager.BundleBuilder()
                    .setHeadline(wordingHeadline).setCopy(wordingCopy)
                    .setButtonMain(wordingButtonMain).setButtonSecondary(wordingButtonSub).build(), listener);
        }
    }

    @NonNull
    private ApiSubscriber<Result<TariffPausedData>> getPausedTariffSubscriber(final Context context, String key) {
        return new ApiSubscriber<Result<TariffPausedData>>(context, key, null) {
            @Override
            public void onNext(Result<TariffPausedData> tariffPausedDataResult) {
                super.onNext(tariffPausedDataResult);
                if (tariffPausedDataResult != null && tariffPausedDataResult.response() != null) {
                    int code = tariffPausedDataResult.response().code();
                    if (code == 200 || code == 201 || code == 204) {
                        showPausedTariffDialog(context, tariffPausedDataResult.response().body());
                    } else {
                        NotificationManager.this.handleErrorInRequest(context, code, GsonUtils.parseErrorBody(tariffPausedDataResult), "SUB_PAUSED_TARIFF_GET");
                    }
                }
            }
        };
    }

    private void showPausedTariffDialog(Context context, TariffPausedData data) {
        if (data != null && data.isPaused()) {
            TrackingManager.getInstance(context).track(TrackingState.notificationPausedTariffOption);
            long cooldown = data.getCooldown();
            // Uses the same days-to-milliseconds formula as the other checks, under its own
            // preference key, so each check's cooldown runs on its own.
            SharedPrefManager.saveLongToPreferences(context, "PAUSED_TARIFF_CHECK_NEXT", System.currentTimeMillis() + cooldown * 24 * 60 * 60 * 1000);

            String wordingHeadlineId = context.getString(R.string.dashboard_dialog_paused_tariff_headline);
            String wordingCopyId = context.getString(R.string.dashboard_dialog_paused_tariff_copy);
            String wordingButtonId = context.getString(R.string.dashboard_dialog_paused_tariff_button);

            String wordingHeadline = WordingManager.getInstance().lookup(wordingHeadlineId, wordingHeadlineId);
            String wordingCopy = WordingManager.getInstance().lookup(wordingCopyId, wordingCopyId);
            String wordingButton = WordingManager.getInstance().lookup(wordingButtonId);

            DialogManager.showDialog(context, new DialogManager.BundleBuilder()
                    .setHeadline(wordingHeadline).setCopy(wordingCopy)
                    .setButtonMain(wordingButton).build(), null);
        }
    }

    @Override
    public void handleErrorInRequest(final Context context, int errorCode, RequestData errorBodyAsString, final String requestTag) {
        // Only 401 is handled; any other error code from these requests is ignored here.
        if (errorCode == 401) { // refresh login and re-run the failed request
            // Runs after the login refresh and sends the call back to the check that failed. A tag
            // that matches no case does nothing.
            Runnable runnable = () -> {
                switch (requestTag) {
                    case "SUB_LOW_BALANCE_GET":
                        checkLowBalance(context, true);
                        break;
                    case "SUB_LOW_VOLUME_GET":
                        checkLowVolume(context, true);
                        break;
                    case "SUB_PAUSED_TARIFF_GET":
                        checkTariffPaused(context, true);
                        break;
                }
            };
            // The retried check still has to pass the cooldown, login and MSISDN tests before it
            // sends a new request.
            AccountManager.getInstance().refreshLogin(context, runnable);
        }
    }
}
