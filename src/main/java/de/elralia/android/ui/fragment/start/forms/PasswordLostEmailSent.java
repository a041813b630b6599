package de.elralia.android.ui.fragment.start.forms;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.PWResetOptionData;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.view.text.CustomProgressButton;
import de.elralia.android.ui.view.text.CustomTextView;

import shared.app.core.data.manager.SessionManager;
import shared.app.core.data.manager.LocalizedStringProvider;
import shared.app.core.data.manager.AuthManager;
import de.elralia.android.model.singleton.DialogManager;
import shared.app.core.data.util.PreferencesHelper;
import shared.app.core.ui.fragment.LoadingView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen shown after a password lost request has been sent.
 * <p>
 * Displays a localized confirmation message including masked email,
 * a date and time, and countdown until resending is allowed.
 * </p>
 */
public class PasswordLostEmailSent extends FormularFragment implements LoadingView {

    /**
     * Overlay displayed while requesting a new reset email.
     */
    public View mOverlayLoading;

    /**
     * Root container containing the screen's main views.
     */
    public ViewGroup rootLayout;

    /**
     * Button allowing the user to request another reset email.
     */
    public CustomProgressButton mResendButton;

    /**
     * Countdown text showing resend availability.
     */
    public CustomTextView mCountdownTextView;

    /**
     * Text displaying the confirmation status.
     */
    public CustomTextView mResendStatusTextView;

    /**
     * Callback passed to the reset request; cleared on destroy.
     */
    public LoadingView mCallBack;

    /**
     * Handler running the resend countdown ticks; cleared when the view is destroyed.
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());

    /**
     * Accessors used by the resend timer.
     */
    public static CustomTextView getCountdownTextView(PasswordLostEmailSent sent) {
        // The timer reads these accessors on every tick, so the views must be bound before
        // startResendTimer runs.
        return sent.mCountdownTextView;
    }

    public static CustomProgressButton getResendButton(PasswordLostEmailSent sent) {
        return sent.mResendButton;
    }

    /**
     * Requests a new password reset email.
     *
     * @param view the triggering view
     */
    private void requestNewEmail(final View view) {
        // The loading state is shown before the request starts. It is undone through
        // onLoadingHidden, which this fragment receives because mCallBack points to itself.
        showLoadingState();

        // After onDestroy mCallBack is null, so a request started then is given null instead of
        // this fragment.
        AuthManager.getInstance().requestPasswordResetEmail(
                getActivity(),
                SessionManager.getInstance().getResetIdentifier(getContext()),
                mCallBack
        );
    }

    /**
     * Creates a new fragment instance.
     *
     * @param context the context
     * @param type    action identifier used to configure the screen
     */
    @Keep
    public static PasswordLostEmailSent newInstance(Context context, int type) {
        Bundle bundle = new Bundle();
        // onCreateView reads this back under the same key to set the action type. The context
        // parameter is not used.
        bundle.putInt("SUB_CONTENT", type);

        PasswordLostEmailSent fragment = new PasswordLostEmailSent();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Hides the loading overlay and restores input state.
     */
    public final void hideLoadingState() {
        mOverlayLoading.setVisibility(View.GONE);
        mResendButton.hideProgress();

        // Every child is restored to full alpha, including the resend button, which
        // showLoadingState never dims.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            child.setAlpha(1.0f);
        }
    }

    /**
     * Shows the loading overlay and disables input.
     */
    public final void showLoadingState() {
        // mOverlayLoading is only set when onCreateView got a container. Both this method and
        // hideLoadingState dereference it.
        mOverlayLoading.setVisibility(View.VISIBLE);
        mResendButton.showProgress();

        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);

            // The resend button keeps full alpha while it shows progress. Every other child is
            // dimmed to half.
            if (child.getId() != mResendButton.getId()) {
                child.setAlpha(0.5f);
            }
        }
    }

    /**
     * Builds the confirmation message containing email, date and time.
     * Localized placeholders are replaced with runtime values.
     */
    public void showSentMessage() {
        String notLocalized = getString(R.string.form_reset_email_sent);

        String text = LocalizedStringProvider.getInstance().localize(
                notLocalized,
                notLocalized
        );

        PWResetOptionData data = SessionManager.getInstance().getResetOptionData();

        // Without reset data or a shortened email, the {EMAIL} placeholder stays in the text as it
        // is.
        if (data != null && !TextUtils.isEmpty(data.getEmailShortened())) {
            text = text.replace("{EMAIL}", data.getEmailShortened());
        }

        long timestamp = PreferencesHelper.getLong(
                getContext(),
                "RESET_PW_EMAIL_TIMER",
                0
        );

        // The date and time shown are when resending becomes possible: the stored send time plus
        // the resend duration. With no stored time (0), they come from the duration alone.
        long time = timestamp + AuthManager.getEmailResendDuration(getContext());

        // Fixed German patterns give day.month. and 24-hour hours:minutes, whatever the device
        // locale.
        text = text
                .replace(
                        "{DATE}",
                        new SimpleDateFormat("dd.MM.", Locale.GERMAN).format(new Date(time))
                )
                .replace(
                        "{TIME}",
                        new SimpleDateFormat("HH:mm", Locale.GERMAN).format(new Date(time))
                );

        mResendStatusTextView.setFormattedText(text);

        // The timer reads the same RESET_PW_EMAIL_TIMER value, so the message and the countdown
        // agree.
        startResendTimer();
    }

    /**
     * Starts the countdown which enables the resend button
     * after a configured waiting duration.
     */
    public final void startResendTimer() {

        final long startTime = PreferencesHelper.getLong(
                getContext(),
                "RESET_PW_EMAIL_TIMER",
                0
        );

        final String timerTextRaw = getString(R.string.form_reset_email_sent_timer);

        // Ticks run on the main looper so they can update views directly.
        final Handler handler = mTimerHandler;
        handler.removeCallbacksAndMessages(null);

        // A delay of 0 runs the first tick on a later main-loop pass, not inside this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer text is localized again on every tick.
                final String timerText = LocalizedStringProvider.getInstance().localize(
                        timerTextRaw,
                        timerTextRaw
                );

                final long time;
                final long hms;

                // Example: with a duration of 300000 ms sent 120000 ms ago, time is 180000 and the
                // countdown shows 03:00. Math.max keeps time at 0 once the duration has passed.
                if (startTime > 0) {
                    long currentTime = System.currentTimeMillis();
                    long diff = currentTime - startTime;

                    time = Math.max(0, AuthManager.getEmailResendDuration(getContext()) - diff);
                    hms = time;
                } else {
                    time = AuthManager.getEmailResendDuration(getContext());
                    hms = 0;
                }

                final String hmsStr = (startTime > 0)
                        ? new SimpleDateFormat("mm:ss", Locale.GERMAN).format(new Date(hms))
                        : "00:00";

                // The tick re-posts itself every second while time remains. The final tick hides
                // the countdown, enables resending and posts nothing further.
                if (startTime > 0 && time > 0) {
                    getCountdownTextView(PasswordLostEmailSent.this).setVisibility(View.VISIBLE);
                    getResendButton(PasswordLostEmailSent.this).setEnabled(false);
                    handler.postDelayed(this, 1000);
                } else {
                    getCountdownTextView(PasswordLostEmailSent.this).setVisibility(View.GONE);
                    getResendButton(PasswordLostEmailSent.this).setEnabled(true);
                    handler.removeCallbacks(this);
                }

                final String finalText = timerText.replace("{TIME}", hmsStr);
                getCountdownTextView(PasswordLostEmailSent.this).setFormattedText(finalText);
            }
        }, 0);
    }

    /**
     * Sets the localized text of the menu action view.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            // Only the action_keyboard item gets its action view text set.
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
     * Called when the loading overlay is hidden.
     */
    @Override
    public void onLoadingHidden() {
        hideLoadingState();
    }

    /**
     * Creates the fragment view and prepares UI components.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The arguments come from newInstance. Without them the action type is left unset.
        if (getArguments() != null) {
            setActionType(getArguments().getInt("SUB_CONTENT"));
        }

        mCallBack = this;
        if (container != null) {
            // The overlay is looked up in the container's parent, not in this layout. It starts
            // transparent and gone.
            mOverlayLoading = ((View) container.getParent()).findViewById(R.id.mOverlayLoading);
            mOverlayLoading.setAlpha(0.0f);
            mOverlayLoading.setVisibility(View.GONE);
        }

        View view = inflater.inflate(R.layout.form_twofa_sms_login, container, false);
        rootLayout = view.findViewById(R.id.main_content);
        mResendButton = view.findViewById(R.id.btnResendEmail);
        mResendButton.getBtn().setOnClickListener(v -> requestNewEmail(v));
        mCountdownTextView = view.findViewById(R.id.tvCounter);
        mResendStatusTextView = view.findViewById(R.id.tvResendEmail);

        // This runs after all views are bound, because it writes the status text and starts the
        // timer that uses the countdown view and resend button.
        showSentMessage();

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
     * Stops the resend countdown when the view is destroyed; onCreateView starts it again.
     */
    @Override
    public void onDestroyView() {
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
                // Back navigation only runs while the fragment is attached. The event is consumed
                // either way.
                if (getActivity() != null && isAdded()) {
                    hideKeyboard();
                    getActivity().onBackPressed();
                }

                return true;
            // This item is consumed without any action.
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
    public boolean navigateWithTracking(DialogManager.OnDialogButtonClickListener listener, TrackingState trackingState) {

        // The form is blocked before navigating. The given listener is not forwarded: super always
        // receives null.
        setBlocked(true);

        return super.navigateWithTracking(null, trackingState);

    }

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
