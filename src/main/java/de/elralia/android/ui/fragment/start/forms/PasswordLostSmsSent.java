/*
 * Drives the SMS-code step of a password reset. onCreateView inflates the code form, fills the
 * sent-to message with the shortened MSISDN value from SessionManager's reset option data, wires
 * the token field and the confirm and resend buttons, and starts the resend countdown. Confirming
 * saves the typed token in SessionManager and calls submitPasswordReset from BaseResetFragment.
 * Resending calls AuthManager with mCallBack as the LoadingView, and the layout stays dimmed until
 * onLoadingHidden restores it. The countdown and the expiry hint both come from the
 * RESET_PW_SMS_TIMER timestamp in preferences plus AuthManager's SMS resend duration, and their
 * ticks run on a main-looper Handler that onDestroyView clears.
 */
package de.elralia.android.ui.fragment.start.forms;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.PWResetOptionData;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.view.text.CustomEditText;
import de.elralia.android.ui.view.text.CustomProgressButton;
import de.elralia.android.ui.view.text.CustomTextView;

import shared.app.core.data.manager.SessionManager;
import shared.app.core.data.manager.LocalizedStringProvider;
import shared.app.core.data.manager.AuthManager;
import de.elralia.android.model.singleton.DialogManager;
import shared.app.core.data.manager.TrackingManager;
import shared.app.core.data.util.PreferencesHelper;
import shared.app.core.data.util.UiUtils;
import shared.app.core.ui.fragment.start.forms.BaseResetFragment;
import shared.app.core.ui.fragment.LoadingView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen used after requesting an SMS-based password reset.
 * <p>
 * Allows the user to enter the received SMS token, validate it
 * and request another SMS if necessary.
 * </p>
 */
public class PasswordLostSmsSent extends BaseResetFragment implements LoadingView {

    /**
     * Information text describing when the token expires.
     */
    public CustomTextView mExpirationTextView;

    /**
     * Button used to request another SMS.
     */
    public CustomProgressButton mResendButton;

    /**
     * Button used to confirm the entered token.
     */
    public CustomProgressButton mConfirmButton;

    /**
     * Input field for the SMS token.
     */
    public CustomEditText mTokenEditText;

    /**
     * Callback passed to the resend request; cleared on destroy.
     */
    public LoadingView mCallBack;

    /**
     * Overlay used while the resend request is running.
     */
    public View mOverlayLoading;

    /**
     * Root container containing the main content views.
     */
    public ViewGroup rootLayout;

    /**
     * Countdown text showing when resending is allowed again.
     */
    public CustomTextView mResendTimerTextView;

    /**
     * Handler running the resend countdown ticks.
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());

    /**
     * Stops the current request progress state.
     */
    private void stopRequestProgress() {
        // mFormField is set in onCreateView, so this may only run once the view exists; both click
        // handlers call it before doing their own work.
        mFormField.stopProgress();
    }

    /**
     * Accessors used by the resend timer.
     */
    public static CustomTextView getTimerText(PasswordLostSmsSent sent) {
        // Static accessor the countdown Runnable uses to reach the timer label; it returns
        // whatever field is set when a tick runs.
        return sent.mResendTimerTextView;
    }

    /**
     * Static accessor the countdown Runnable uses to enable or disable the resend button on each
     * tick.
     */
    public static CustomProgressButton getResendButton(PasswordLostSmsSent sent) {
        return sent.mResendButton;
    }

    /**
     * Confirms the entered SMS token and continues the reset flow.
     *
     * @param view the triggering view
     */
    private void confirmToken(View view) {
        // Progress on the form field is stopped first, whether or not a token was entered.
        stopRequestProgress();

        // The token is checked only for emptiness, so whitespace-only input passes and is stored
        // as typed.
        if (TextUtils.isEmpty(mTokenEditText.getEditableText().toString())) {
            // Marks the token field with the value_missing error key; nothing is stored or
            // submitted in this branch.
            showFieldError(
                    null,
                    "token",
                    "value_missing"
            );
        } else {
            TrackingManager.getInstance(getContext()).trackEvent(TrackingState.lostPassConfirmTokenSMS);
            // The token is put into the SessionManager singleton before submitPasswordReset runs,
            // so the session already holds it when the submission starts.
            SessionManager.getInstance().setResetToken(mTokenEditText.getEditableText().toString());
            submitPasswordReset();
        }
    }

    /**
     * Requests a new SMS token to be sent to the user.
     *
     * @param view the triggering view
     */
    private void resendSms(View view) {
        // The resend is tracked before any UI change or request is made.
        TrackingManager.getInstance(getContext()).trackEvent(TrackingState.lostPassResendSMS);

        stopRequestProgress();
        // Dims the layout and shows the overlay; onLoadingHidden, the LoadingView callback, undoes
        // this through hideLoadingState.
        showLoadingState();

        // Sends the reset identifier that SessionManager keeps for this context, together with
        // mCallBack, which onCreateView sets to this fragment.
        AuthManager.getInstance().requestPasswordResetSms(
                getActivity(),
                SessionManager.getInstance().getResetIdentifier(getContext()),
                false,
                mCallBack
        );
    }

    /**
     * Creates a new instance of the fragment.
     *
     * @param context the context
     * @param type    content type controlling configuration
     */
    @Keep
    public static PasswordLostSmsSent newInstance(Context context, int type) {
        // The type is stored under SUB_CONTENT so that onCreateView can pass it to setActionType,
        // even when the fragment is rebuilt from its arguments; the context parameter is not used.
        Bundle bundle = new Bundle();
        bundle.putInt("SUB_CONTENT", type);

        PasswordLostSmsSent fragment = new PasswordLostSmsSent();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hides the loading overlay and restores UI state.
     */
    @Override
    public void hideLoadingState() {
        mOverlayLoading.setVisibility(View.GONE);
        mResendButton.hideProgress();

        // Restores full opacity on every direct child, including the resend button, which
        // showLoadingState left untouched.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            child.setAlpha(1.0f);
        }
    }

    /**
     * Shows the loading overlay and disables interaction.
     */
    @Override
    public void showLoadingState() {
        mOverlayLoading.setVisibility(View.VISIBLE);
        mResendButton.showProgress();

        // Only the direct children of main_content are dimmed to half opacity, and the resend
        // button is skipped. For example, with four children including the button, three of them
        // end at 0.5.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);

            if (child.getId() != mResendButton.getId()) {
                child.setAlpha(0.5f);
            }
        }
    }

    /**
     * Updates the confirm button enabled state based on user input.
     */
    @Override
    public void updateConfirmButtonState() {

        // All work is skipped while detached, because getString below needs a context.
        if (getContext() != null) {

            PWResetOptionData data = SessionManager.getInstance().getResetOptionData();

            // Password, repeated password and token must all be non-empty before the birthday rule
            // is checked; if any of them is empty, the button is disabled.
            if (mPasswordEditText.getEditableText().length() > 0 &&
                    mPasswordRepeatEditText.getEditableText().length() > 0 &&
                    mTokenEditText.getEditableText().length() > 0) {

                // When the reset options require a birthday, it counts as entered only if the
                // label is non-empty and differs from the select-date placeholder string. For
                // example, if a birthday is required and the label still shows the placeholder,
                // the button stays disabled.
                if (!data.getBirthday() ||
                        (!TextUtils.isEmpty(mBirthdayTextView.getText())
                                && !mBirthdayTextView.getText().toString().equals(getString(R.string.form_label_select_date)))) {
                    mConfirmButton.setEnabled(true);
                } else {
                    mConfirmButton.setEnabled(false);
                }
            } else {
                mConfirmButton.setEnabled(false);
            }

        }

    }

    /**
     * Sets the localized text of the menu action view.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Walks every menu item to find the keyboard action and sets its action view's text from
        // LocalizedStringProvider.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.action_keyboard) {
                View actionView = item.getActionView();

                if (actionView != null) {
                    TextView textView = actionView.findViewById(R.id.action_reset);
                    String text = LocalizedStringProvider.getInstance().localize("", "");
                    textView.setText(text);
                }
            }
        }
    }

    /**
     * Displays the token expiration message and starts the resend timer.
     */
    public void showExpiryText() {
        // The countdown is started before the hint text is built.
        startResendTimer();

        // A missing timestamp reads as 0, and the expiry shown is then just the resend duration
        // counted from the epoch.
        long startTime = PreferencesHelper.getLong(getContext(), "RESET_PW_SMS_TIMER", 0);

        // The expiry moment is the stored send time plus the SMS resend duration, both in
        // milliseconds. For example, a send stored at 10:00:00 with a five-minute duration gives
        // 10:05.
        long time = startTime + AuthManager.getSmsResendDuration(getContext());

        String expire_text_raw = getString(R.string.form_reset_sms_sent_hint);

        String expire_text = LocalizedStringProvider.getInstance().localize(
                expire_text_raw,
                expire_text_raw
        );

        // {DATE} is filled as day and month with a trailing dot and {TIME} as hours and minutes,
        // both in the device's default time zone with German locale rules.
        expire_text = expire_text.replace("{DATE}", new SimpleDateFormat("dd.MM.", Locale.GERMAN).format(new Date(time))).replace("{TIME}", new SimpleDateFormat("HH:mm", Locale.GERMAN).format(new Date(time)));

        mExpirationTextView.setFormattedText(expire_text);
    }

    /**
     * Called when loading state has finished.
     */
    @Override
    public void onLoadingHidden() {
        hideLoadingState();
    }

    /**
     * Starts the countdown which enables resending after
     * a configured waiting duration.
     */
    public final void startResendTimer() {

        // Read once per call; the Runnable keeps this value, so a newer send time is only used
        // after this method is called again.
        final long startTime = PreferencesHelper.getLong(
                getContext(),
                "RESET_PW_SMS_TIMER",
                0
        );

        final String timerTextRaw = getString(R.string.form_reset_sms_sent_timer);

        final Handler handler = mTimerHandler;

        // The first tick is posted with zero delay, so it runs on a later pass of the main looper
        // rather than inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String timerText = LocalizedStringProvider.getInstance().localize(
                        timerTextRaw,
                        timerTextRaw
                );

                final long time;
                final long hms;

                // With a stored timestamp, the remaining wait is the duration minus the elapsed
                // time, floored at zero. For example, a duration of 300000 ms and a send 120000 ms
                // ago leave 180000 ms, shown as 03:00.
                if (startTime > 0) {
                    long currentTime = System.currentTimeMillis();
                    long diff = currentTime - startTime;

                    time = Math.max(0, AuthManager.getSmsResendDuration(getContext()) - diff);

                    hms = time;
                } else {
                    // Without a timestamp no countdown runs: hms stays 0, the label is forced to
                    // 00:00 and the else branch below enables resending.
                    time = AuthManager.getSmsResendDuration(getContext());
                    hms = 0;
                }

                // Formats the remaining milliseconds as minutes and seconds by treating them as a
                // Date.
                final String hmsStr = (startTime > 0)
                        ? new SimpleDateFormat("mm:ss", Locale.GERMAN).format(new Date(hms))
                        : "00:00";

                // While time remains, the label is shown, resend is disabled and the same Runnable
                // posts itself again one second later. Once the time reaches zero, the label is
                // hidden, resend is enabled and no further tick is queued.
                if (startTime > 0 && time > 0) {
                    getTimerText(PasswordLostSmsSent.this).setVisibility(View.VISIBLE);
                    getResendButton(PasswordLostSmsSent.this).setEnabled(false);
                    handler.postDelayed(this, 1000);
                } else {
                    getTimerText(PasswordLostSmsSent.this).setVisibility(View.GONE);
                    getResendButton(PasswordLostSmsSent.this).setEnabled(true);
                    handler.removeCallbacks(this);
                }

                // The label text is updated on every tick, including the last one, where the label
                // is already hidden.
                final String finalText = timerText.replace("{TIME}", hmsStr);
                getTimerText(PasswordLostSmsSent.this).setFormattedText(finalText);
            }
        }, 0);
    }

    /**
     * Handles device back navigation.
     */
    @Override
    public boolean onBackPressed2() {

        // Clears open dialogs, then shows a dialog for StartFragment with the sign-in drawer id;
        // returning true marks the back press as handled here.
        DialogManager.getInstance().clearDialogs((AppCompatActivity) getContext());

        DialogManager.getInstance().showDialog(
                (AppCompatActivity) getActivity(),
                "StartFragment",
                50,
                R.id.mDrawerSignIn,
                2,
                null
        );

        return true;
    }

    /**
     * Creates the fragment view and initializes UI components.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container nothing is inflated and null is returned, so none of the view fields
        // get set.
        if (container != null) {
            view = inflater.inflate(R.layout.form_otp_input, container, false);
            if (getArguments() != null) {
                setActionType(getArguments().getInt("SUB_CONTENT"));
            }

            mCallBack = this;
            if (container.getParent() != null) {
                // The loading overlay lives in the container's parent, not in this layout, and it
                // starts transparent and hidden.
                mOverlayLoading = ((View) container.getParent()).findViewById(R.id.mOverlayLoading);
                mOverlayLoading.setAlpha(0.0f);
                mOverlayLoading.setVisibility(View.GONE);
            }

            CustomTextView messageView = view.findViewById(R.id.tvSentTo);

            String notLocalized = getString(R.string.form_reset_sms_sent);

            String text = LocalizedStringProvider.getInstance().localize(
                    notLocalized,
                    notLocalized
            );

            PWResetOptionData data = SessionManager.getInstance().getResetOptionData();

            // Without reset option data an error is shown and the view is returned early, before
            // the buttons, fields and timer are set up.
            if (data == null && getActivity() != null) {
                UiUtils.showError(getActivity());
                return view;
            }

            // The placeholder is replaced only when the shortened value exists; otherwise {MSISDN}
            // stays in the text.
            if (data != null && data.getMsisdnShortend() != null) {
                text = text.replace(
                        "{MSISDN}",
                        data.getMsisdnShortend()
                );
            }

            messageView.setFormattedText(text);

            rootLayout = view.findViewById(R.id.main_content);
            mTokenEditText = view.findViewById(R.id.pinForm);

            mTokenEditText.clearFocus();

            // Every edit of the token checks again whether the confirm button may be enabled.
            mTokenEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateConfirmButtonState();
                }
            });

            mFormField = view.findViewById(R.id.mInputFirstName);

            mConfirmButton = view.findViewById(R.id.buttonFinishReset);
            mConfirmButton.getBtn().setOnClickListener(v -> confirmToken(v));

            mResendButton = view.findViewById(R.id.buttonResetOtp);
            mResendButton.getBtn().setOnClickListener(v -> resendSms(v));

            // The birthday label is assigned before initDatePicker and before
            // updateConfirmButtonState reads it.
            mBirthdayTextView = view.findViewById(R.id.mInputDay);

            initDatePicker(mBirthdayTextView);

            initFormFields(view);

            // The timer label must be found before showExpiryText, because that call starts the
            // countdown whose ticks write to it.
            mResendTimerTextView = view.findViewById(R.id.tvSmsCounter);
            mExpirationTextView = view.findViewById(R.id.tvExpire);
            showExpiryText();

            // Sets the starting confirm state once all inputs are bound, since the watcher only
            // fires on later edits.
            updateConfirmButtonState();

            initFormState();

            TrackingManager.getInstance(getContext()).trackEvent(TrackingState.lostPassConfirmTokenSMSPage);
        }

        return view;
    }

    /**
     * Clears the callback when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        mCallBack = null;
        super.onDestroy();
    }

    /**
     * Stops the resend countdown when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // Removes every pending tick, so no Runnable touches the views after they are gone.
        mTimerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Handles toolbar navigation actions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Back is passed to the activity only while the fragment is attached; the home
                // item is consumed either way.
                if (getActivity() != null && isAdded()) {
                    hideKeyboard();
                    getActivity().onBackPressed();
                }

                return true;
            // The keyboard action is consumed without any further work here.
            case R.id.action_keyboard:

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Updates the screen configuration after resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
        updateTitle(null);
    }

    /**
     * Blocks the form and delegates tracking and navigation to the parent.
     */
    @Override
    public boolean navigateWithTracking(DialogManager.OnDialogButtonClickListener dialogListener, TrackingState trackingState) {

        // The form is blocked first, and the given dialog listener is not passed on: the parent
        // always receives null.
        setBlocked(true);

        return super.navigateWithTracking(null, trackingState);

    }

    /**
     * The four form lifecycle callbacks have no work to do on this screen.
     */
    @Override
    public void onFormSubmitted() {
    }

    @Override
    public void onFormCancelled() {
    }

    @Override
    public void onFormReset() {
    }

    @Override
    public void onFormCleared() {
    }
}
