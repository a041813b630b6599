package de.elralia.android.model.singleton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.CustomerLevel;
import de.elralia.android.model.utils.UiHelpers;
import de.elralia.android.ui.view.ElraliaDialog;
import de.elralia.android.ui.view.text.CustomEditText;
import de.elralia.android.ui.view.text.CustomTextInputLayout;
import de.elralia.android.ui.view.text.CustomTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.List;

/**
 * Global manager for the ui dialogs.
 * Handles the initialisation and generation of all app relevant dialogs.
 */
public final class DialogManager {

    /**
     * Dialog input types.
     */
    public static final int INPUT_TYPE_DEFAULT = 0;
    /**
     * Order matters: every value above INPUT_TYPE_DEFAULT_PROGRESS inflates the text input layout
     * and takes the input path. A new input type must be greater than 1, and a new plain dialog
     * type must not be.
     */
    public static final int INPUT_TYPE_DEFAULT_PROGRESS = 1;
    public static final int INPUT_TYPE_TEXT = 2;
    public static final int INPUT_TYPE_PASSWORD = 3;
    public static final int INPUT_TYPE_NUMBER = 4;
    public static final String ARG_INPUT_TYPE = "inputType";

    @Retention(RetentionPolicy.SOURCE)
    public @interface InputType {

    }

    /**
     * General dialog id.
     */
    private static final String ARG_DIALOG_ID = "dialogId";

    /**
     * User facing dialog text: headline, main copy, input label
     */
    private static final String ARG_HEADLINE = "headline";
    private static final String ARG_COPY = "copy";
    private static final String ARG_INPUT_LABEL = "inputLabel";

    /**
     * User facing button text: main, secondary, third
     */
    private static final String ARG_BUTTON_MAIN = "buttonMain";
    private static final String ARG_BUTTON_MAIN_DISMISS = "buttonMainDismiss";
    private static final String ARG_BUTTON_SECONDARY = "buttonSecondary";
    private static final String ARG_BUTTON_SECONDARY_DISMISS = "buttonSecondaryDismiss";
    private static final String ARG_BUTTON_THIRD = "buttonThird";
    private static final String ARG_BUTTON_THIRD_DISMISS = "buttonThirdDismiss";

    /**
     * Modal dialog handling. If set, the dialog cannot be closed through touch outside (dialog or drop shadow)
     */
    private static final String ARG_SHOW_MODAL = "showModal";

    /**
     * Dialog queue manager.
     * Dialogs can be queued and are replayed in their defined order (FIFO).
     */
    private static List<Dialog> sQueue;

    /** Hidden default constructor. */
    private DialogManager() {
        // The queue is also created lazily by init and the show methods, so these do not depend on
        // an instance.
        sQueue = new LinkedList<>();
    }

    /**
     * Initiation and reset of DialogManager class.
     */
    public static void init() {

        // Queued dialogs are dropped without being dismissed or shown. A dialog still open keeps
        // its dismiss listener, which then works on the new queue.
        if (sQueue != null) {
            sQueue.clear();
        }

        sQueue = new LinkedList<>();
    }

    /**
     * Generic dialog builder for input text or information only dialogs
     * showDialog(ctx, BundleBuilder().setHeadline("Hello").build(), listener);
     * @param context The execution context context e.g. for styling
     * @param bundle  The info of the dialog to produce
     * @param listener The action listener for button interaction and input result
     * @return Dialog The resulting dialog
     */
    @SuppressLint("InflateParams")
    public static ElraliaDialog showDialog(Context context, Bundle bundle, OnDialogButtonClickListener listener) {

        // Without replaceFirst, the dialog is appended to the end of the queue.
        return showDialog(context, bundle, listener, false);
    }

    /**
     * Generic dialog builder for input text or information only dialogs
     * showDialog(ctx, BundleBuilder().setHeadline("Hello").build(), listener);
     * @param context The execution context context e.g. for styling
     * @param bundle  The info of the dialog to produce
     * @param listener The action listener for button interaction and input result
     * @param replaceFirst If set, this dialog is queued right after the current one
     * @return Dialog The resulting dialog
     */
    @SuppressLint("InflateParams")
    public static ElraliaDialog showDialog(Context context, Bundle bundle, OnDialogButtonClickListener listener, boolean replaceFirst) {

        final ElraliaDialog dialog = new ElraliaDialog(context, R.style.AppTheme_Dialog);
        addDialogToQueue(dialog, replaceFirst);

        // remove dialog title
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();

        // define centered layout
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.gravity = Gravity.CENTER;

        // inflate and add custom view
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view;
        // A bundle without an input type reads as INPUT_TYPE_DEFAULT, so it gets the plain layout.
        // TEXT, PASSWORD and NUMBER get the input layout.
        if (bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT) > INPUT_TYPE_DEFAULT_PROGRESS) {
            view = inflater.inflate(R.layout.dialog_input_text, null);
        }
        else {
            view = inflater.inflate(R.layout.dialog_default, null);
        }

        // The no-title feature is requested before any content is added, because requesting window
        // features after content has been added throws.
        dialog.addContentView(view, layoutParams);
        dialog.setCancelable(!bundle.getBoolean(ARG_SHOW_MODAL));

        // Without a window, the dialog is queued and returned but not wired or shown.
        if (window != null) {
            // get owner activity
            final Activity activity = getActivity(window.getContext());
            if (activity != null) {
                dialog.setOwnerActivity(activity);
            }

            // inflate button layout
            final ViewStub buttonsVertical = window.findViewById(R.id.buttons_vertical);
            ViewStub buttonsHorizontal = window.findViewById(R.id.buttons_horizontal);
            ViewStub buttonHorizontalThird = window.findViewById(R.id.buttons_horizontal_third);

            // Exactly one stub is inflated. No third button gives the horizontal pair, a third
            // button without a secondary gives the horizontal third layout, and all three give the
            // vertical layout. Inflating the same stub twice throws.
            if (TextUtils.isEmpty(bundle.getString(ARG_BUTTON_THIRD))) {
                buttonsHorizontal.inflate();

            }
            else if (TextUtils.isEmpty(bundle.getString(ARG_BUTTON_SECONDARY))) {
                buttonHorizontalThird.inflate();
            }
            else {
                buttonsVertical.inflate();
            }

            //inflate input field progress
            final ProgressBar inputProgress = window.findViewById(R.id.dialog_btn_progress);
            // Looked up after the stub inflation, so views from the inflated button layout can be
            // found.
            UiHelpers.INSTANCE.setProgressBarColor(inputProgress);

            final View inputBlocker = window.findViewById(R.id.dialog_blocker);

            // main button
            final Button mainButton = window.findViewById(R.id.dialog_btn_main);
            mainButton.setVisibility(View.VISIBLE);
            mainButton.setText(bundle.getString(ARG_BUTTON_MAIN));
            // The callback runs before dismissing, so the listener still sees the dialog open.
            // Dismiss depends on the bundle flag, which BundleBuilder sets to true by default. A
            // bundle built without it reads false.
            mainButton.setOnClickListener(v -> {

                // listen to button interaction
                if (listener != null) {
                    listener.onButtonClick(dialog.getOwnerActivity(), bundle.getString(ARG_DIALOG_ID), v);
                }

                // is user action closing the dialog
                if (bundle.getBoolean(ARG_BUTTON_MAIN_DISMISS))  {
                    dialog.dismiss();
                }
            });

            // secondary button
            final Button secondaryButton = window.findViewById(R.id.dialog_btn_second);
            // The inflated button layout may lack a secondary button.
            if (secondaryButton != null) {

                // find dialog button container
                final View dialogBtns = window.findViewById(R.id.dialog_container_btn_second);

                if (!TextUtils.isEmpty(bundle.getString(ARG_BUTTON_SECONDARY))) {

                    secondaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setText(bundle.getString(ARG_BUTTON_SECONDARY));

                    // input field
                    if (bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT) > INPUT_TYPE_DEFAULT_PROGRESS) {

                        // The button stays disabled until the field holds text. afterTextChanged
                        // is the only place that enables it.
                        secondaryButton.setEnabled(false);
                        final CustomTextInputLayout label = window.findViewById(R.id.dialog_label);
                        if (label != null) {
                            label.setHint(bundle.getString(ARG_INPUT_LABEL));
                            label.setTag(bundle.getString(ARG_INPUT_LABEL));
                        }

                        final CustomEditText editText = window.findViewById(R.id.dialog_input);

                        // if message is longer than the BLOCK_GROUP_SIZE, blocks are generated
                        // and are separated by a spacing character
                        editText.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Only TEXT and NUMBER are grouped. PASSWORD text is left exactly
                                // as typed.
                                if (bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT) == INPUT_TYPE_TEXT ||
                                        bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT) == INPUT_TYPE_NUMBER) {

                                    // detach watcher while rewriting the text
                                    editText.removeTextChangedListener(this);

                                    // Worked example: typing "123456789" gives "1234 5678 9", and
                                    // "12345678" gives "1234 5678" with no trailing space, because
                                    // a space follows only a full block that is not the last
                                    // character. Spaces already in the field are stripped first,
                                    // so text that was grouped before is grouped again from
                                    // scratch.
                                    String message = editable.toString().replaceAll(" ", "");
                                    String newMessage = "";
                                    for (int i = 0; i < message.length(); i++) {

                                        newMessage += message.charAt(i);
                                        if ((i + 1) % BLOCK_GROUP_SIZE == 0 && i < message.length() - 1) {
                                            newMessage += " ";
                                        }
                                    }

                                    // set corrected input
                                    editText.setText(newMessage);
                                    // setText resets the cursor, so it is moved to the end. An
                                    // edit in the middle of the text therefore leaves the cursor
                                    // at the end.
                                    editText.setSelection(newMessage.length());

                                    // attach watcher again
                                    editText.addTextChangedListener(this);
                                }

                                // secondary button isEnabled
                                if (editText.length() > 0) {
                                    secondaryButton.setEnabled(true);
                                } else {
                                    secondaryButton.setEnabled(false);
                                }
                            }
                        });

                        // input type
                        if (bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT) == INPUT_TYPE_PASSWORD) {
                            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else if (bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT) == INPUT_TYPE_NUMBER) {
                            editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                        }
                    }

                    // With a null listener this button does nothing, not even dismiss.
                    secondaryButton.setOnClickListener(v -> {

                        if (listener != null) {

                            // if input dialog, we wait until returning from api to dismiss
                            if (bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT) != INPUT_TYPE_DEFAULT) {

                                // disable current button while we wait for callback
                                if (inputProgress != null) {
                                    inputProgress.setVisibility(View.VISIBLE);
                                }

                                if (inputBlocker != null) {
                                    inputBlocker.setVisibility(View.VISIBLE);
                                }

                                secondaryButton.setVisibility(View.INVISIBLE);
                                mainButton.setEnabled(false);

                                // get text input
                                final CustomEditText inputText = window.findViewById(R.id.dialog_input);
                                // The submitted text is the field content as shown, including the
                                // grouping spaces added by the watcher (for example "1234 5678").
                                // When the layout has no input field, an empty string is passed.
                                final String inputResult = inputText != null ? inputText.getText().toString() : "";

                                // output result
                                listener.onInputSubmit(dialog.getOwnerActivity(), dialog, inputResult);

                            } else {

                                // listen to button interaction
                                listener.onButtonClick(dialog.getOwnerActivity(), bundle.getString(ARG_DIALOG_ID), v);

                                // is user action closing the dialog
                                if (bundle.getBoolean(ARG_BUTTON_SECONDARY_DISMISS)) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
                else {

                    // The container is hidden as well, so no empty slot keeps its space.
                    secondaryButton.setVisibility(View.GONE);

                    if (dialogBtns != null) {
                        dialogBtns.setVisibility(View.GONE);
                    }
                }
            }

            // third button
            final Button thirdButton = window.findViewById(R.id.dialog_btn_third);
            if (thirdButton != null) {

                if (!TextUtils.isEmpty(bundle.getString(ARG_BUTTON_THIRD))) {

                    thirdButton.setVisibility(View.VISIBLE);
                    thirdButton.setText(bundle.getString(ARG_BUTTON_THIRD));
                    thirdButton.setOnClickListener(v -> {

                        // listen to button interaction
                        if (listener != null) {
                            listener.onButtonClick(dialog.getOwnerActivity(), bundle.getString(ARG_DIALOG_ID), v);
                        }

                        // is user action closing the dialog
                        if (bundle.getBoolean(ARG_BUTTON_THIRD_DISMISS)) {
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    thirdButton.setVisibility(View.GONE);
                }
            }

            CustomTextView headlineView = window.findViewById(R.id.dialog_headline);
            headlineView.setDynamic(false);

            if (TextUtils.isEmpty(bundle.getString(ARG_HEADLINE))) {
                headlineView.setVisibility(View.GONE);
            }
            else {
                final String headline = bundle.getString(ARG_HEADLINE);
                if (headline != null) {
                    // toUpperCase without a locale uses the device default locale.
                    headlineView.setFormattedText(headline.toUpperCase());
                }

                headlineView.setVisibility(View.VISIBLE);
            }

            // update summary text
            final TextView summaryView = window.findViewById(R.id.dialog_copy);
            if (TextUtils.isEmpty(bundle.getString(ARG_COPY))) {
                summaryView.setVisibility(View.GONE);
            }
            else {
                summaryView.setText(bundle.getString(ARG_COPY));
                summaryView.setVisibility(View.VISIBLE);
            }

            // The listener is set before show, so every dismiss advances the queue.
            dialog.setOnDismissListener(getDialogQueueDismiss());

            // handle input types
            int inputType = bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT);
            if (inputType == INPUT_TYPE_DEFAULT || inputType == INPUT_TYPE_DEFAULT_PROGRESS) {
                dialog.showExpandable(bundle.getBoolean("expandable"));
                dialog.showLoading(bundle.getBoolean("showLoading"));
            }

            showQueuedDialog(activity, dialog);
        }

        return dialog;
    }

    /**
     * Puts a dialog into the queue: at the end, or with replaceFirst right behind the one shown.
     */
    public static void addDialogToQueue(Dialog dialog, boolean replaceFirst) {
        // create the dialog queue
        if (sQueue == null) {
            sQueue = new LinkedList<>();
        }

        // Inserting at index 1 puts this dialog directly behind the head, which is the one
        // currently shown, so it comes up next. The size check is needed because add(1, ...) on an
        // empty list throws IndexOutOfBoundsException.
        if (replaceFirst && sQueue.size() > 0) {
            sQueue.add(1, dialog);

        } else {
            sQueue.add(dialog);
        }
    }

    /**
     * Shows a queued dialog now when it is the only or first one; otherwise the dismiss listener
     * shows it in its turn.
     */
    public static List<Dialog> getDialogs() {
        return sQueue;
    }

    public static void showQueuedDialog(Activity activity, Dialog dialog) {
        // show dialog single dialog or if current dialog is in the first position
        if (sQueue.size() <= 1) {
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            } else {
                // it cannot be shown, so it must not hold the head of the queue
                sQueue.remove(dialog);
            }
        }
    }

    /**
     * If a dialog is dismissed this callback is evaluated.
     * @return OnDismissListener
     */
    public static DialogInterface.OnDismissListener getDialogQueueDismiss() {

        // Shared by every queued dialog. On dismiss it removes the head entry, which the queue
        // expects to be the dialog just dismissed, then shows the next dialog whose activity is
        // still alive.
        return dialogInterface -> {

            // Dialogs whose activity is finishing or destroyed are removed without being shown,
            // and the loop moves on to the next one. The loop stops as soon as one dialog is shown
            // or the queue is empty.
            while (sQueue.size() > 0) {
                    sQueue.remove(0);

                    if (sQueue.size() > 0) {
                        Dialog nextDialog = sQueue.get(0);

                        Activity activity = getActivity(nextDialog.getContext());
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            nextDialog.show();
                            break;
                        }
                    } else {
                        break;
                    }
                }
        };
    }

    /**
     * Generate consumption dialog
     *
     * @param context:       The execution context context e.g. for styling
     * @param bundle:        The info of the dialog to produce
     * @param listener:      The action listener for button interaction and input result
     * @param consumptionId: ID of consumption
     */
    public static void showConsumptionDialog(Context context, Bundle bundle, OnDialogButtonClickListener listener, String consumptionId) {
        // A plain AppCompatDialog is used. createLoadingDialog queues it and shows it.
        final AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppTheme_Dialog);

        // remove dialog title
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();

        createLoadingDialog(context, R.layout.dialog_consumptions, bundle, listener, dialog, window);
    }

    /**
     * Display dialog based on status passed as parameter
     *
     * @param context: The execution context context e.g. for styling
     * @param status:  Porting status
     */
    public static void showPortingStateDialog(Context context, String status) {

        String headline = null;
        String copy = null;
        String copySecondary = null;
        String textIfBtnSecondary = context.getString(R.string.bmnp_status_dialog_ok);

        // Switching on a null status throws NullPointerException. An unlisted status leaves the
        // headline null, and then no dialog is shown.
        switch (status) {
            case "created":
                headline = context.getString(R.string.bmnp_status_confirmed_title);
                copy = context.getString(R.string.bmnp_status_pending);
                break;
            case "negotiation_started":
                headline = context.getString(R.string.bmnp_status_pending_title);
                copy = context.getString(R.string.bmnp_status_pending);
                break;
            case "negotiation_error":
                headline = context.getString(R.string.bmnp_status_pending_title);
                copy = context.getString(R.string.bmnp_status_pending_error);
                break;
            case "negotiation_sent":
                headline = context.getString(R.string.bmnp_status_pending_title);
                copy = context.getString(R.string.bmnp_status_pending_sent);
                break;
            case "negotiation_concluded":
            case "sent":
                headline = context.getString(R.string.bmnp_status_pending_title);
                copy = context.getString(R.string.bmnp_success_copy);
                break;
            case "completed":
                headline = context.getString(R.string.bmnp_status_finished_title);
                copy = context.getString(R.string.bmnp_status_finished_copy);
                break;
            case "canceled":
                headline = context.getString(R.string.bmnp_status_cancelled_title);
                copy = context.getString(R.string.bmnp_status_cancelled_copy);
                copySecondary = context.getString(R.string.bmnp_status_dialog_cancel_call);
                textIfBtnSecondary = context.getString(R.string.bmnp_status_dialog_cancel_main);
                break;
        }

        if (!TextUtils.isEmpty(headline)) {

            BundleBuilder builder = new BundleBuilder()
                    .setHeadline(WordingManager.getInstance().lookup(headline))
                    .setCopy(WordingManager.getInstance().lookup(copy))
                    .setButtonMain(WordingManager.getInstance().lookup(textIfBtnSecondary));

            OnDialogButtonClickListener listener = null;
            // Only "canceled" sets a secondary text, so only that status gets a second button and
            // a listener. The other statuses pass a null listener, and their main button still
            // dismisses through the builder default.
            if (!TextUtils.isEmpty(copySecondary)) {
                builder.setButtonSecondary(WordingManager.getInstance().lookup(copySecondary));

                listener = new OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(final Activity activity, String dialogId, View v) {
                        if (v.getId() == R.id.dialog_btn_second) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + WordingManager.getInstance().lookup(context.getString(R.string.bmnp_status_call_number))));

                            // Checking for a handler first avoids ActivityNotFoundException on
                            // devices without a dialer.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onInputSubmit(Activity activity, Dialog dialog, String result) {
                        // unused
                    }
                };
            }

            DialogManager.showDialog(context, builder.build(), listener);
        }
    }

    @SuppressLint("InflateParams")
    public static void showLoyaltyRewardsDialog(Context context, String time, CustomerLevel level, OnDialogButtonClickListener listener) {

        // For any level other than the three handled, including null, the texts stay empty and the
        // headline color stays 0.
        String headline = "";
        String copy = "";
        String timeCopy = "";
        int headlineColor = 0;

        String buttonMainText = context.getString(R.string.profile_customer_status_info_dialog_details_button);
        // The second argument is the fallback, so an unknown wording id shows the id itself.
        buttonMainText = WordingManager.getInstance().lookup(buttonMainText, buttonMainText);

        String buttonSecondaryText = context.getString(R.string.profile_customer_status_info_dialog_ok_button);
        buttonSecondaryText = WordingManager.getInstance().lookup(buttonSecondaryText, buttonSecondaryText);

        // Check level
        if (level == CustomerLevel.BASIC) {
            copy = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_level_copy_0));
            headline = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_headline_0));
            timeCopy = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_status_0));
            headlineColor = ContextCompat.getColor(context, R.color.colorAccent);
        } else if (level == CustomerLevel.SILVER) {
            copy = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_level_copy_1));
            headline = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_headline_1));
            timeCopy = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_status_1));
            headlineColor = ContextCompat.getColor(context, R.color.colorSilver);
        } else if (level == CustomerLevel.GOLD) {
            copy = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_level_copy_2));
            headline = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_headline_2));
            timeCopy = WordingManager.getInstance().lookup(context.getString(R.string.loyalty_benefits_status_2));
            headlineColor = ContextCompat.getColor(context, R.color.colorGold);
        }

        // Replace date
        timeCopy = timeCopy.replace("{DATE}", time);

        final ElraliaDialog dialog = new ElraliaDialog(context, R.style.AppTheme_Dialog);

        if (sQueue == null) {
            sQueue = new LinkedList<>();
        }

        // Always appended to the end of the queue; there is no replaceFirst option here.
        sQueue.add(dialog);

        // remove dialog title
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();

        // define centered layout
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.gravity = Gravity.CENTER;

        // inflate and add custom view
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_loyalty_benefits_info, null);

        dialog.addContentView(view, layoutParams);
        // Back presses and outside touches are ignored. Only the buttons close this dialog.
        dialog.setCancelable(false);

        if (window != null) {

            // get owner activity
            final Activity activity = getActivity(window.getContext());
            if (activity != null) {
                dialog.setOwnerActivity(activity);
            }

            // inflate button layout
            ViewStub buttonsHorizontal = window.findViewById(R.id.buttons_horizontal);

            buttonsHorizontal.inflate();

            //inflate input field progress
            final ProgressBar inputProgress = window.findViewById(R.id.dialog_btn_progress);
            UiHelpers.INSTANCE.setProgressBarColor(inputProgress);

            // main button
            final Button mainButton = window.findViewById(R.id.dialog_btn_main);
            mainButton.setVisibility(View.VISIBLE);
            mainButton.setText(buttonMainText);
            mainButton.setOnClickListener(v -> {

                // listen to button interaction
                if (listener != null) {
                    // Both buttons report this fixed dialog id, so the listener tells them apart
                    // by v.getId(). The dialog is dismissed only when a listener is set.
                    listener.onButtonClick(dialog.getOwnerActivity(), "showLoyaltyRewardsDialog", v);
                    dialog.dismiss();
                }
            });

            // secondary button
            final Button secondaryButton = window.findViewById(R.id.dialog_btn_second);

            if (secondaryButton != null) {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText(buttonSecondaryText);

                secondaryButton.setOnClickListener(v -> {

                    // listen to button interaction
                    if (listener != null) {
                        listener.onButtonClick(dialog.getOwnerActivity(), "showLoyaltyRewardsDialog", v);
                        dialog.dismiss();
                    }
                });
            }

            CustomTextView headlineView = window.findViewById(R.id.dialog_headline);
            headlineView.setDynamic(false);
            headlineView.setFormattedText(headline.toUpperCase());
            headlineView.setTextColor(headlineColor);
            headlineView.setVisibility(View.VISIBLE);

            // update rewards time text
            final TextView timeCopyView = window.findViewById(R.id.dialog_rewards_time_copy);
            timeCopyView.setText(timeCopy);
            timeCopyView.setVisibility(View.VISIBLE);

            // update summary text
            final TextView summaryView = window.findViewById(R.id.dialog_copy);
            summaryView.setText(copy);
            summaryView.setVisibility(View.VISIBLE);

            dialog.setOnDismissListener(getDialogQueueDismiss());
            dialog.showLoading(false);

            // show dialog single dialog or if current dialog is in the first position
            showQueuedDialog(activity, dialog);
        }


    }

    /**
     * Loading dialog for consumptions
     *
     * @param layoutResId:   Layout of the dialog content
     * @param context:       The execution context context e.g. for styling
     * @param bundle:        The info of the dialog to produce
     * @param listener:      The action listener for button interaction and input result
     * @param dialog:        Dialog that blocks user input
     * @param window:        Dialog window
     */
    public static void createLoadingDialog(Context context, @LayoutRes int layoutResId,
                                           Bundle bundle,
                                           DialogManager.OnDialogButtonClickListener listener,
                                           AppCompatDialog dialog,
                                           Window window) {

        // define centered layout
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.gravity = Gravity.CENTER;

        // inflate and add custom view
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(layoutResId, null);

        dialog.addContentView(view, layoutParams);
        dialog.setCancelable(!bundle.getBoolean(ARG_SHOW_MODAL));

        if (window != null) {

            // create the dialog queue
            if (sQueue == null) {
                sQueue = new LinkedList<>();
            }

            sQueue.add(dialog);

            // get owner activity
            final Activity ownerActivity = getActivity(window.getContext());
            if (ownerActivity != null) {
                dialog.setOwnerActivity(ownerActivity);
            }

            // inflate button layout
            final ViewStub buttonsVertical = window.findViewById(R.id.buttons_vertical);
            final ViewStub buttonsHorizontal = window.findViewById(R.id.buttons_horizontal);

            // Unlike showDialog, a non-null third text counts as present even when it is empty,
            // and there is no horizontal layout for three buttons.
            if (bundle.getString(ARG_BUTTON_THIRD) != null) {
                buttonsVertical.inflate();
            } else {
                buttonsHorizontal.inflate();
            }

            //inflate input field progress and tint it
            final ProgressBar inputProgress = window.findViewById(R.id.dialog_progress);
            // This layout uses dialog_progress, not dialog_btn_progress, and may lack it, hence
            // the null check.
            if (inputProgress != null) {
                UiHelpers.INSTANCE.setProgressBarColor(inputProgress);
            }

            final View dialogBlocker = window.findViewById(R.id.dialog_blocker);

            // main button
            final Button mainButton = window.findViewById(R.id.dialog_btn_main);
            mainButton.setText(bundle.getString(ARG_BUTTON_MAIN));
            mainButton.setOnClickListener(v -> {

                // listen to button interaction
                if (listener != null) {
                    listener.onButtonClick(dialog.getOwnerActivity(), bundle.getString(ARG_DIALOG_ID), v);
                }

                // is user action closing the dialog
                dialog.dismiss();
            });

            if (window.findViewById(R.id.dialog_btn_second) != null) {
                // second button
                final Button secondButton = window.findViewById(R.id.dialog_btn_second);
                // find dialog button container
                final View dialogBtns = window.findViewById(R.id.dialog_container_btn_second);

                // A non-null but empty secondary text still shows the button, with no label.
                if (bundle.getString(ARG_BUTTON_SECONDARY) != null) {
                    secondButton.setText(bundle.getString(ARG_BUTTON_SECONDARY));
                    secondButton.setOnClickListener(v -> {

                        if (listener != null) {

                            // if input dialog, we wait until returning from api to dismiss
                            if (bundle.getInt(ARG_INPUT_TYPE, INPUT_TYPE_DEFAULT) != INPUT_TYPE_DEFAULT) {

                                // disable current button while we wait for callback
                                if (inputProgress != null) {
                                    inputProgress.setVisibility(View.VISIBLE);
                                }

                                if (dialogBlocker != null) {
                                    dialogBlocker.setVisibility(View.VISIBLE);
                                }

                                secondButton.setVisibility(View.INVISIBLE);
                                mainButton.setEnabled(false);

                                // get text input
                                final CustomEditText inputText = window.findViewById(R.id.dialog_input);
                                String inputResult = "";
                                if (inputText != null) {
                                    // Focus is cleared before the text is read and handed to the
                                    // listener.
                                    inputText.clearFocus();
                                    inputResult = inputText.getText().toString();
                                }

                                // output result
                                listener.onInputSubmit(dialog.getOwnerActivity(), dialog, inputResult);

                            } else {

                                // listen to button interaction
                                listener.onButtonClick(dialog.getOwnerActivity(), bundle.getString(ARG_DIALOG_ID), v);
                                // is user action closing the dialog
                                dialog.dismiss();
                            }
                        }
                    });

                } else {
                    secondButton.setVisibility(View.GONE);
                    if (dialogBtns != null) {
                        dialogBtns.setVisibility(View.GONE);
                    }
                }
            }

            // third button
            final Button thirdButton = window.findViewById(R.id.dialog_btn_third);
            if (thirdButton != null) {

                if (bundle.getString(ARG_BUTTON_THIRD) != null) {
                    thirdButton.setText(bundle.getString(ARG_BUTTON_THIRD));
                    thirdButton.setOnClickListener(v -> {

                        // listen to button interaction
                        if (listener != null) {
                            listener.onButtonClick(dialog.getOwnerActivity(), bundle.getString(ARG_DIALOG_ID), v);
                        }

                        // is user action closing the dialog
                        dialog.dismiss();
                    });
                } else {
                    thirdButton.setVisibility(View.GONE);
                }
            }

            // update headline text
            final TextView headline = window.findViewById(R.id.dialog_headline);
            headline.setText(bundle.getString(ARG_HEADLINE));

            // update summary text
            final TextView summary = window.findViewById(R.id.dialog_summary);
            if (TextUtils.isEmpty(bundle.getString(ARG_COPY))) {
                summary.setVisibility(View.GONE);
            } else {
                summary.setText(bundle.getString(ARG_COPY));
                summary.setVisibility(View.VISIBLE);
            }

            dialog.setOnDismissListener(getDialogQueueDismiss());

            // show dialog single dialog or if current dialog is in the first position
            showQueuedDialog(getActivity(context), dialog);
        }
    }

    /**
     * Generic button click listener.
     */
    public interface OnDialogButtonClickListener {
        /**
         * activity is the dialog's owner activity, and it is null when no activity was found in
         * the context chain.
         */
        void onButtonClick(Activity activity, String dialogId, View v);

        /**
         * Receives the dialog, so the caller can dismiss it after its asynchronous work ends.
         */
        void onInputSubmit(Activity activity, Dialog dialog, String inputText);
    }

    /**
     * Results to produce in case of success or error of calling an API through an dialog callback.
     */
    public interface ResultListener {
        void onSuccess();
        void onError();
    }

    /**
     * Dialog builder.
     * To reduce variance in function signatures for Alert and Input dialogs a builder pattern is
     * applied.
     * Build it with bundle = new BundleBuilder().setHeadline(headline).build();
     * @see de.elralia.android.model.singleton.DialogManager#showDialog(Context, Bundle, OnDialogButtonClickListener)
     */
    public static class BundleBuilder {

        // properties
        private String mDialogId = null;

        // user facing info text
        private String mHeadline = null;
        private String mCopy = null;

        // buttons and their functionality
        private String mButtonMain = null;
        /**
         * Buttons dismiss by default, and callers opt out per button.
         */
        private boolean mButtonMainDismiss = true;

        private String mButtonSecondary = null;
        private boolean mButtonSecondaryDismiss = true;

        private String mButtonThird = null;
        private boolean mButtonThirdDismiss = true;

        // input type
        private int mInputType = INPUT_TYPE_DEFAULT;
        private String mInputLabel = null;

        // expandable view and loading state
        private boolean mExpandable = false;
        private boolean mShowLoading = false;

        // modal dialog, no touch dismisses
        private boolean mShowModal = false;


        // loyalty rewards
        private CustomerLevel mRewardLoyaltyCustomerLevel = null;
        private String mRewardLoyaltyBenefitsTime = null;

        //define dialog id.
        public BundleBuilder setDialogId(String dialogId) {
            mDialogId = dialogId;
            return this;
        }

        // dialog headline & info text
        public BundleBuilder setHeadline(String headline) {
            mHeadline = headline;
            return this;
        }

        public BundleBuilder setCopy(String copy) {
            mCopy = copy;
            return this;
        }

        //Setup loyalty reward benefits copy text
        public BundleBuilder setRewardLoyaltyCustomerLevel(CustomerLevel rewardLoyaltyCustomerLevel) {
            mRewardLoyaltyCustomerLevel = rewardLoyaltyCustomerLevel;
            return this;
        }

        //Setup loyalty reward benefits time text
        public BundleBuilder setRewardLoyaltyBenefitsTime(String rewardLoyaltyBenefitsTime) {
            mRewardLoyaltyBenefitsTime = rewardLoyaltyBenefitsTime;
            return this;
        }

        public BundleBuilder setButtonMain(String buttonMain) {
            mButtonMain = buttonMain;
            return this;
        }

        public BundleBuilder setButtonMainDismiss(boolean buttonMainDismiss) {
            mButtonMainDismiss = buttonMainDismiss;
            return this;
        }

        public BundleBuilder setButtonSecondary(String buttonSecondary) {
            mButtonSecondary = buttonSecondary;
            return this;
        }

        public BundleBuilder setButtonSecondaryDismiss(boolean buttonSecondaryDismiss) {
            mButtonSecondaryDismiss = buttonSecondaryDismiss;
            return this;
        }

        public BundleBuilder setButtonThird(String buttonThird) {
            mButtonThird = buttonThird;
            return this;
        }

        public BundleBuilder setButtonThirdDismiss(boolean buttonThirdDismiss) {
            mButtonThirdDismiss = buttonThirdDismiss;
            return this;
        }

        // input type
        public BundleBuilder setInputType(int inputType) {
            mInputType = inputType;
            return this;
        }

        public BundleBuilder setInputLabel(String inputLabel) {
            mInputLabel = inputLabel;
            return this;
        }

        public BundleBuilder setShowLoading(boolean showLoading) {
            mShowLoading = showLoading;
            return this;
        }

        public BundleBuilder setShowModal(boolean showModal) {
            mShowModal = showModal;
            return this;
        }

        public BundleBuilder setExpandable(boolean expandable) {
            mExpandable = expandable;
            return this;
        }

        // build the bundle for the dialog
        public Bundle build() {
            Bundle dialog = new Bundle();
            dialog.putString(ARG_DIALOG_ID, mDialogId);
            dialog.putString(ARG_HEADLINE, mHeadline);
            dialog.putString(ARG_COPY, mCopy);
            dialog.putString(ARG_BUTTON_MAIN, mButtonMain);
            dialog.putBoolean(ARG_BUTTON_MAIN_DISMISS, mButtonMainDismiss);
            dialog.putString(ARG_BUTTON_SECONDARY, mButtonSecondary);
            dialog.putBoolean(ARG_BUTTON_SECONDARY_DISMISS, mButtonSecondaryDismiss);
            dialog.putString(ARG_BUTTON_THIRD, mButtonThird);
            dialog.putBoolean(ARG_BUTTON_THIRD_DISMISS, mButtonThirdDismiss);
            // These literal keys must match the reads in showDialog exactly, since no constant
            // links them.
            dialog.putBoolean("expandable", mExpandable);
            dialog.putBoolean("showLoading", mShowLoading);
            dialog.putBoolean(ARG_SHOW_MODAL, mShowModal);

            // Type and label are stored only for non-default types. Readers default the missing
            // type to INPUT_TYPE_DEFAULT, so the outcome is the same.
            if (mInputType != INPUT_TYPE_DEFAULT) {
                dialog.putInt(ARG_INPUT_TYPE, mInputType);
                dialog.putString(ARG_INPUT_LABEL, mInputLabel);
            }

            return dialog;
        }
    }

    /**
     * Spaces added to an input text with blocks of BLOCK_GROUP_SIZE.
     * This makes long inputs more readable.
     */
    private static final int BLOCK_GROUP_SIZE = 4;

    /**
     * Walks the context wrappers of the given context to find its activity.
     * @param context The context if the new dialog
     * @return Activity The activity behind the context, else null
     */
    @Nullable
    public static Activity getActivity(Context context) {

        // Activity is itself a ContextWrapper, so it is checked before unwrapping. Dialog windows
        // wrap the given context in theme wrappers, and this loop strips them. It ends with null
        // at the first context that is not a wrapper, for example when the chain starts from an
        // application context.
        while (context instanceof ContextWrapper) {

            if (context instanceof Activity) {
                return (Activity) context;
            }

            context = ((ContextWrapper)context).getBaseContext();
        }

        return null;
    }
}
