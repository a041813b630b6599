/*
 * Decides when to ask the user to rate the app, then runs a chain of follow-up dialogs from that
 * prompt. shouldShowDialog reads stored rating state and either queues showRateDialog on a handler
 * after a delay or counts one more event. The first dialog's buttons lead to a "like" or a "not
 * like" dialog, whose buttons write the final state. Every dialog passes through the six-argument
 * showDialog, which stamps RATING_TIMESTAMP, resolves the texts and hands them to DialogManager.
 * The activity is held weakly in mActivity, shared by the queued runnable and all dialogs, so
 * shouldShowDialog must set it before any dialog can appear.
 */
package de.elralia.android.model.singleton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import de.elralia.android.R;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;

import java.lang.ref.WeakReference;

public final class AppRatingManager {

    /**
     * Number of counted events since the last prompt that must be reached before another prompt.
     */
    private static final int MIN_EVENTS = 2;
    /**
     * Milliseconds, compared with a difference of currentTimeMillis values: 7 * 24 * 60 * 60 *
     * 1000 = 604800000, i.e. seven days.
     */
    private static final int MIN_DAYS = 604800000;
    /**
     * Delay in milliseconds (5 s) between deciding to prompt and showing the first dialog.
     */
    private static final int SHOW_DELAY = 5000;

    @SuppressLint("StaticFieldLeak")
    private static AppRatingManager sInstance;
    private WeakReference<Activity> mActivity;
    private Runnable mRunnable = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * first getInstance call needs a thread with a Looper, and the queued runnable runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();

    private AppRatingManager() {
        // empty
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized AppRatingManager getInstance() {

        if (sInstance == null) {
            sInstance = new AppRatingManager();
        }
        return sInstance;
    }

    public void shouldShowDialog(@Nullable Activity activity) {

        if (activity == null) {
            return;
        }

        // Replaced on every call, so dialogs attach to the most recent activity passed in.
        mActivity = new WeakReference<>(activity);

        // Cancels a prompt still pending from an earlier call. This happens before the RATING_DONE
        // check, so a finished rating also drops any queued prompt.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mRunnable = () -> showRateDialog();

        if (SharedPrefManager.getBooleanFromPreferencesById(activity, "RATING_DONE", false)) {
            return;
        }

        boolean result;
        long currentTime = System.currentTimeMillis();
        long lastRatingTime = SharedPrefManager.getLongFromPreferencesById(activity, "RATING_TIMESTAMP", 0L);
        long ratingEvents = SharedPrefManager.getLongFromPreferencesById(activity, "RATING_EVENTS", 0L);

        // Example: on first use the timestamp is 0, so the prompt shows. Later, with the last
        // dialog 8 days ago and 2 events, it shows again. With the last dialog 3 days ago, the
        // event count only grows. Events are not reset here; only the "later" button resets them.
        if (lastRatingTime == 0L || ((currentTime - lastRatingTime) >= MIN_DAYS && ratingEvents >= MIN_EVENTS)) {
            // lastRatingTime == 0L => no rating dialog shown yet
            result = true;

        } else {
            // Each call that does not prompt counts as one event toward MIN_EVENTS.
            SharedPrefManager.incrementLongPreference(activity, "RATING_EVENTS");
            result = false;
        }

        if (result) {
            mHandler.postDelayed(mRunnable, SHOW_DELAY);
        }
    }

    private void showRateDialog() {

        // The main button leads to the "not like" dialog, the second to the "like" dialog; neither
        // writes RATING_DONE at this step.
        showDialog(
                R.string.rate_dialog_headline,
                R.string.rate_dialog_copy,
                R.string.rate_dialog_button_cancel,
                R.string.rate_dialog_button_submit,
                new DialogManager.OnDialogButtonClickListener() {

                    @Override
                    public void onButtonClick(Activity activity, String eMail, View v) {
                        if (activity != null) {
                            switch (v.getId()) {
                                case R.id.dialog_btn_main:
                                    showRateNotLikeDialog();
                                    break;
                                case R.id.dialog_btn_second:
                                    showRateLikeDialog();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // These dialogs take no text input, so submissions are ignored.
                    @Override
                    public void onInputSubmit(Activity activity, Dialog mDialog, String eMail) {

                    }
                }
        );
    }

    private void showRateLikeDialog() {

        showDialog(
                R.string.rate_like_dialog_headline,
                R.string.rate_like_dialog_copy,
                R.string.rate_like_dialog_button_submit,
                R.string.rate_like_dialog_button_later,
                R.string.rate_like_dialog_button_cancel,
                new DialogManager.OnDialogButtonClickListener() {

                    @Override
                    public void onButtonClick(Activity activity, String eMail, View v) {
                        if (activity != null) {
                            switch (v.getId()) {
                                case R.id.dialog_btn_main:
                                    // The user agreed to rate, so prompts stop for good before the
                                    // store is opened.
                                    SharedPrefManager.saveBooleanToPreferences(activity, "RATING_DONE", true);
                                    Utils.openPlayStore(activity);
                                    break;
                                case R.id.dialog_btn_second:
                                    // "Later": the event count restarts at 0, and showDialog has
                                    // already stamped the time. A new prompt therefore needs seven
                                    // more days and two more events.
                                    SharedPrefManager.saveLongToPreferences(activity, "RATING_EVENTS", 0L);
                                    break;
                                case R.id.dialog_btn_third:
                                    // Declining stops all future prompts without opening the
                                    // store.
                                    SharedPrefManager.saveBooleanToPreferences(activity, "RATING_DONE", true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onInputSubmit(Activity activity, Dialog mDialog, String eMail) {

                    }
                }
        );
    }

    private void showRateNotLikeDialog() {

        showDialog(
                R.string.rate_not_like_dialog_headline,
                R.string.rate_not_like_dialog_copy,
                R.string.rate_not_like_dialog_button_cancel,
                R.string.rate_not_like_dialog_button_submit,
                new DialogManager.OnDialogButtonClickListener() {

                    @Override
                    public void onButtonClick(Activity activity, String eMail, View v) {
                        if (activity != null) {
                            // Any button here ends prompting. Only the second button also opens
                            // the contact form.
                            SharedPrefManager.saveBooleanToPreferences(activity, "RATING_DONE", true);
                            switch (v.getId()) {
                                case R.id.dialog_btn_second:
                                    // The cast requires the dialog's activity to be an
                                    // AppCompatActivity; the fragment goes into R.id.content.
                                    ElraliaFragmentManager.getInstance().addFragment(
                                            (AppCompatActivity) activity,
                                            "ContactFormFragment",
                                            64,
                                            R.id.content,
                                            1,
                                            true,
                                            null
                                    );
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onInputSubmit(Activity activity, Dialog mDialog, String eMail) {

                    }
                }
        );
    }

    private void showDialog(@StringRes int headlineId, @StringRes int copyId, @StringRes int firstButtonId, @StringRes int secondButtonId, DialogManager.OnDialogButtonClickListener listener) {
        // A third button id of 0 means the dialog has no third button.
        showDialog(headlineId, copyId, firstButtonId, secondButtonId, 0, listener);
    }

    private void showDialog(@StringRes int headlineId, @StringRes int copyId, @StringRes int mButtonMain, @StringRes int mButtonSecond, @StringRes int mButtonThird, DialogManager.OnDialogButtonClickListener listener) {

        // The activity may have been collected while the prompt waited. In that case nothing is
        // shown and no timestamp is written, so a fresh install keeps prompting on later calls.
        Activity activity = mActivity.get();

        if (activity == null) {
            return;
        }

        // Stamped for every dialog shown, including follow-ups, so the seven-day gap in
        // shouldShowDialog counts from the last dialog the user saw.
        SharedPrefManager.saveLongToPreferences(activity, "RATING_TIMESTAMP", System.currentTimeMillis());

        String headline = activity.getString(headlineId);
        String copy = activity.getString(copyId);
        String buttonMain = activity.getString(mButtonMain);
        String buttonSecond = activity.getString(mButtonSecond);
        String buttonThird = null;
        if (mButtonThird != 0) {
            buttonThird = activity.getString(mButtonThird);
        }

        // Each resolved resource string goes to WordingManager as both lookup arguments.
        String alertHeadline = WordingManager.getInstance().lookup(headline, headline);

        String alertCopy = WordingManager.getInstance().lookup(copy, copy);

        String alertBtnMainText = WordingManager.getInstance().lookup(buttonMain, buttonMain);

        String alertBtnSecondaryText = WordingManager.getInstance().lookup(buttonSecond, buttonSecond);

        // Stays null when there is no third button, so the builder receives null for it.
        String alertBtnThirdText = buttonThird;
        if (mButtonThird != 0) {
            alertBtnThirdText = WordingManager.getInstance().lookup(buttonThird, buttonThird);
        }

        DialogManager.showDialog(activity, new DialogManager.BundleBuilder()
                .setHeadline(alertHeadline)
                .setCopy(alertCopy)
                .setButtonMain(alertBtnMainText)
                .setButtonSecondary(alertBtnSecondaryText)
                .setButtonThird(alertBtnThirdText)
                .build(), listener);
    }
}
