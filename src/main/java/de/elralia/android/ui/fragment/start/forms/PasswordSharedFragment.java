/*
 * Shared base for the password-reset forms: it wires a date-of-birth picker and the new-password
 * and confirm fields, fetches server validation rules to get the password regex and hint, and
 * submits the new password. loadValidation fills mPasswordPattern; while it is null, the regex
 * checks are skipped. setPasswordTexts must run on the view before sendNewPassword or
 * clearAllErrors, because both read the labels it assigns. Subclasses provide mDateOfBirth,
 * mCodeInputLabel and the empty hooks updateButtonState, showLoadingScreen and endLoadingScreen.
 * Server errors flow through handleErrorInRequest to showError and then to showErrorField. On
 * success, the user is logged in with the stored MSISDN and the typed password.
 */
package de.elralia.android.ui.fragment.start.forms;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import de.elralia.android.ElraliaApplication;
import de.elralia.android.R;
import de.elralia.android.model.apimodel.FormFieldError;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.RuleConstraintData;
import de.elralia.android.model.apimodel.RuleData;
import de.elralia.android.model.apimodel.RulesData;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.ApiManager;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.RequestUtils;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.view.text.CustomEditText;
import de.elralia.android.ui.view.text.CustomFormField;
import de.elralia.android.ui.view.text.CustomTextView;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public class PasswordSharedFragment extends FormularFragment implements
        CalendarDatePickerDialogFragment.OnDateSetListener, ApiSubscriber.Listener
{
    /**
     * Substring bounds for the dd.MM.yyyy text written by onDateSet. For "07.03.1990", indices 0–2
     * give "07", 3–5 give "03", and index 6 onward gives "1990".
     */
    private static final int STRING_DAY_BEGIN = 0;
    private static final int STRING_DAY_END = 2;
    private static final int STRING_MONTH_BEGIN = 3;
    private static final int STRING_MONTH_END = 5;
    private static final int STRING_YEAR_BEGIN = 6;
    private static final int ERROR_DELAY = 300;

    protected TextView mDateOfBirth;
    protected CustomFormField mCodeInputLabel;
    protected CustomEditText mPWText;
    protected CustomEditText mPWRepeatText;
    protected CustomFormField mPWLabel;
    protected CustomFormField mPWConfirmLabel;
    protected CustomTextView mPasswordHint;
    /**
     * Stays null until the validation rules response supplies a regex constraint for the password
     * rule.
     */
    protected java.util.regex.Pattern mPasswordPattern;

    private ApiManager mManager;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mManager = ApiManager.getInstance();
    }

    public void setDatePicker(final TextView dateOfBirth)
    {
        // The chosen date text is kept across view state restoration, because the picker's
        // preselection depends on it.
        dateOfBirth.setFreezesText(true);
        dateOfBirth.setOnClickListener(v -> {
            final String text = dateOfBirth.getText().toString();

            CalendarDatePickerDialogFragment datePicker = new CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(PasswordSharedFragment.this)
                    .setFirstDayOfWeek(Calendar.MONDAY)
                    .setDoneText(getString(android.R.string.ok))
                    .setCancelText(getString(android.R.string.cancel))
                    .setThemeCustom(R.style.BetterPickersRadialTimePickerDialog_Custom);

            // Parsing is skipped when the field is empty or still shows the default placeholder.
            // Otherwise the month is reduced by one because the picker takes zero-based months;
            // "07.03.1990" preselects year 1990, month 2, day 7.
            if (!TextUtils.isEmpty(text) && !text.equals(getString(R.string.formular_pw_sms_dob_default)) ) {
                // Preset data
                datePicker.setPreselectedDate(
                        Integer.parseInt(text.substring(STRING_YEAR_BEGIN)),
                        Integer.parseInt(text.substring(STRING_MONTH_BEGIN, STRING_MONTH_END)) - 1,
                        Integer.parseInt(text.substring(STRING_DAY_BEGIN, STRING_DAY_END))
                );
            }

            // The picker is shown only while the fragment has an activity whose fragment manager
            // can host it.
            if (getActivity() != null) {
                datePicker.show(getActivity().getSupportFragmentManager(), null);
            }
        });
    }

    /* Password Section */

    public void setPasswordTexts(View view)
    {
        mPasswordHint = view.findViewById(R.id.formular_pw_new_hint);

        mPWLabel = view.findViewById(R.id.formular_pw_new_label);
        mPWText = view.findViewById(R.id.formular_pw_new_input);
        mPWText.clearFocus();

        mPWText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit hands control to the subclass hook, so it can re-evaluate whether the
                // submit button is enabled.
                updateButtonState();
            }
        });

        // The regex is checked only when focus leaves the field, not while typing. Because find()
        // is used, an unanchored pattern only needs to match somewhere in the input.
        mPWText.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus && mPasswordPattern != null){
                String input = mPWText.getEditableText().toString();

                Matcher matcher = mPasswordPattern.matcher(input);
                if (!matcher.find()) {
                    showError(null, "password", "password_pattern_mismatch");
                } else {
                    mPWLabel.hideError();
                }
            }
        });

        mPWConfirmLabel = view.findViewById(R.id.formular_pw_new_confirm_label);
        mPWRepeatText = view.findViewById(R.id.formular_pw_new_confirm_input);

        mPWRepeatText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });
    }

    /**
     * Start a request to reset the password.
     */
    public void sendNewPassword()
    {
        // The tracking event fires before validation, so it is recorded even for attempts that
        // fail client checks.
        TrackingManager.getInstance(getContext()).track(TrackingState.lostPassSetNewPassword);
        boolean isErrorShown = false;
        // Old errors are cleared first, so only the outcome of this attempt stays visible.
        clearAllErrors();

        String passwordText = mPWText.getEditableText().toString();
        String passwordConfirm = mPWRepeatText.getEditableText().toString();

        // Presence and equality checks here run without a server pattern or when either field is
        // empty, because checkErrorInClient passes empty fields. Note this path reports a
        // mismatch as "bad_input", while checkErrorInClient uses "password_mismatch".
        if(mPasswordPattern == null || TextUtils.isEmpty(passwordText) || TextUtils.isEmpty(passwordConfirm)) {
            if (TextUtils.isEmpty(passwordText)) {
                showError(null, "password", "value_missing");
                isErrorShown = true;
            }
            if (TextUtils.isEmpty(passwordConfirm)) {
                showError(null, "password_confirm", "value_missing");
                isErrorShown = true;
            }

            // With no pattern loaded, "abc" versus "abd" is reported as bad_input on the confirm
            // field. Because isErrorShown is then true, checkErrorInClient is not reached.
            if (!passwordText.equals(passwordConfirm)) {
                showError(null, "password_confirm", "bad_input");
                isErrorShown = true;
            }
        }

        // With a pattern loaded and both fields filled, the first block is skipped and
        // checkErrorInClient alone checks equality and the regex. With no pattern and equal
        // non-empty fields, the request is sent directly.
        if (!isErrorShown && !checkErrorInClient(passwordText, passwordConfirm))
        {
            showLoadingScreen();

            // Both values were stored in UserDataManager by earlier steps; the birthday is the
            // yyyy-MM-dd form written by onDateSet.
            String code = UserDataManager.getInstance().getResetPWCode();
            String dob = UserDataManager.getInstance().getResetPWBirthday();

            Observable<Result<RequestData>> observable = ObservableBuilder.getInstance().setPWCode(code, passwordText, dob);
            String observableTag = mManager.generateUniqueKey(this, "SUB_PW_RESET_NEW");

            ApiSubscriber<Result<RequestData>> subscriber = getNewPasswordSubscriber(observableTag);
            mManager.enqueue(observable, subscriber, false);
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // Ignores picker callbacks that arrive after the fragment is detached, when mDateOfBirth
        // can no longer be shown.
        if (isAdded())
        {
            // The date is kept in two forms: a display string and an API string. For 5 March 1990,
            // the picker gives monthOfYear 2, which yields "05.03.1990" and "1990-03-05".
            // Locale.US keeps the digits ASCII.
            mDateOfBirth.setText(String.format(Locale.US, "%1$02d.%2$02d.%3$d", dayOfMonth, monthOfYear + 1, year));
            UserDataManager.getInstance().setResetPWBirthdayString(mDateOfBirth.getText().toString());
            final String date = String.format(Locale.US, "%1$d-%2$02d-%3$02d", year, monthOfYear + 1, dayOfMonth);
            UserDataManager.getInstance().setResetPWBirthday(date);

            updateButtonState();
        }
    }

    public void updateButtonState() { }

    private void clearAllErrors() {
        mPWLabel.hideError();
        mPWConfirmLabel.hideError();
    }

    /**
     * There are two modes. With requestData, every server form field error is routed to its label.
     * Without it, the single fieldId/type pair is shown.
     */
    public void showError(RequestData requestData, String fieldId, String type) {
        List<FormFieldError> list = null;

        if (requestData != null) {
            list = requestData.getError().getFormFieldErrors();
            for (int i = 0; i < list.size() ; i++) {
                FormFieldError error = list.get(i);
                showErrorField(error.getField(), error.getType(), requestData);
            }
        } else if (!TextUtils.isEmpty(fieldId)) {
            showErrorField(fieldId, type, requestData);
        }

        // show a snackbar when there is neither a field id nor any form field error
        if ((TextUtils.isEmpty(fieldId) && (list == null || list.size() == 0))) {
            // This is reached only without a field id and with no field errors, for example from
            // handleErrorInRequest with null requestData after a missing response.
            String msg = RequestUtils.getErrorMessageByCode(getContext(), requestData);
            showSnackbar(msg, null);
        }
    }

    private void showErrorField(String fieldName, String type, RequestData requestData) {
        // Server and client field names map to a label and a wording key prefix. Any other field
        // falls back to RequestUtils' generic error response. The token label comes from a
        // subclass.
        switch (fieldName) {
            case "password":
                mPWLabel.showError(Utils.findFormError("view_password-lost-new_new_", type));
                break;
            case "password_confirm":
                mPWConfirmLabel.showError(Utils.findFormError("view_password-lost-new_confirm_", type));
                break;
            case "token":
                mCodeInputLabel.showError(Utils.findFormError("view_password-lost-sms_sms-code_", type));
                break;
            default:
                RequestUtils.showErrorResponse(getContext(), requestData);
                break;
        }
    }

    /**
     * Checks the two password fields on the client side.
     * @param password the new password
     * @param passwordConfirm the repeated password
     * @return true if an error was shown
     */
    private boolean checkErrorInClient(String password, String passwordConfirm)
    {

        // Empty fields are not checked here:
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            // Returning false for empty input leaves the value_missing errors to the first block
            // of sendNewPassword.
            return false;
        }

        // Compare the 2 PW Text Fields:
        if (!password.equals(passwordConfirm))
        {
            showError(null, "password_confirm", "password_mismatch");
            return true;
        }

        // The regex is only checked after the two fields match, so a mismatch always takes
        // precedence over a pattern error.
        if(mPasswordPattern != null) {
            Matcher matcher = mPasswordPattern.matcher(password);
            if (!matcher.find()) {
                showError(null, "password", "password_pattern_mismatch");
                return true;
            }
        }

        return false;
    }

    /**
     * Called if there is an error message from the API call
     * @param errorCode The Error code from the Server:
     * @param requestData The RequestData object
     * @param customTag The given Custom Tag from the onNext method
     */
    @Override
    public void handleErrorInRequest(Context context, int errorCode, RequestData requestData, String customTag)
    {
        // The loading hook ends first, then the server data goes through showError. With null
        // requestData, this produces a snackbar instead of field errors.
        endLoadingScreen();
        showError(requestData, null, null);
    }

    public void showLoadingScreen() { }

    public void endLoadingScreen() { }

    public void loadValidation() {
        ApiSubscriber<Result<RulesData>> subscriber = getValidationRulesSubscriber();

        // The rules endpoint is built from the application's API origin plus a fixed v3 path.
        final String BASE_URL = ElraliaApplication.getApiOrigin() + "api/v3/";
        Observable<Result<RulesData>> observable =  ObservableBuilder.getInstance().getValidationRules(BASE_URL, subscriber);

        mManager.enqueue(observable, subscriber, false);
    }

    @NonNull
    ApiSubscriber<Result<RulesData>> getValidationRulesSubscriber()
    {
        // This subscriber uses a fixed key instead of generateUniqueKey.
        return new ApiSubscriber<Result<RulesData>>(getContext(), "SUB_VALIDATION_RULES", this)
        {
            @Override
            public void onNext(Result<RulesData> result)
            {
                super.onNext(result);

                // Only status 200 is accepted. On any other outcome mPasswordPattern stays null,
                // and the regex checks remain off.
                if (result == null || result.response() == null || result.response().code() != 200) {
                    return;
                }

                RulesData rulesData = result.response().body();
                for (RuleData rule : rulesData.getRules()) {
                    // Only the first rule whose id is "password" (case-insensitive) is used, and
                    // within it only the first constraint of type regex. Both loops stop at their
                    // first match, and that constraint's message replaces the hint text.
                    if (rule.getId().toLowerCase().equals("password")) {
                        for (RuleConstraintData constraint : rule.getConstraints()) {
                            if(constraint.getType().toLowerCase().equals("regex")) {
                                mPasswordPattern = Pattern.compile(constraint.getPattern());
                                mPasswordHint.updateText(constraint.getMessage());
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Subscriber for the request that sets the new password
     * @param customTag Tag to define the given subscriber
     */
    @NonNull
    private ApiSubscriber<Result<RequestData>> getNewPasswordSubscriber(String customTag)
    {
        return new ApiSubscriber<Result<RequestData>>(getContext(), customTag, this)
        {
            /**
             * Logs the user in on success, otherwise shows the error
             * @param result The standardized response from the API
             */
            @Override
            public void onNext(Result<RequestData> result)
            {
                super.onNext(result);
                // The loading hook ends before the result is inspected, so it also ends for
                // failures.
                PasswordSharedFragment.this.endLoadingScreen();

                if (result == null || result.response() == null) {
                    // A missing response is treated as code -1 with no data, which ends in a
                    // generic snackbar.
                    PasswordSharedFragment.this.handleErrorInRequest(getContext(), -1, null, "SUB_PW_RESET_NEW");
                } else {
                    int code = result.response().code();
                    // Status codes 200, 201 and 204 all count as success.
                    if ((code == HttpURLConnection.HTTP_OK) ||
                            (code == HttpURLConnection.HTTP_CREATED) ||
                            (code == HttpURLConnection.HTTP_NO_CONTENT)) {

                        String msisdn = UserDataManager.getInstance().getMsisdn(getContext());
                        // The password is read from the input field when the response arrives, and
                        // it is used to log in right away with the stored MSISDN.
                        final String password = mPWText.getEditableText().toString();
                        PasswordSharedFragment.this.hideKeyboard();
                        AccountManager.getInstance().login(PasswordSharedFragment.this.getActivity(), msisdn, password, null, true, true, true);

                    } else {
                        // The error body is parsed into RequestData, so the server's form field
                        // errors appear on the matching labels.
                        RequestData data = GsonUtils.parseErrorBody(result);
                        PasswordSharedFragment.this.handleErrorInRequest(getContext(), code, data, "SUB_PW_RESET_NEW");
                    }
                }
            }
        };
    }
}
