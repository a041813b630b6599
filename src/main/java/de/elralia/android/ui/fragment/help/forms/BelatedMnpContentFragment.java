/*
 * Collects the personal details for a belated number-porting request and hands them to the
 * confirmation screen. onCreateView binds the views and attaches a RequiredFieldWatcher to each of
 * the three text inputs. Each watcher keeps requiredViews in step with which inputs are non-empty.
 * updateSubmitButton enables the submit button only when all three inputs are filled and a birth
 * date has been picked. The date is picked through a DatePickerDialogFragment that reports back to
 * onDateSet. On submit, onClick copies the inputs into the MnpData parcelable taken from the
 * fragment arguments and navigates on with it.
 */
package de.elralia.android.ui.fragment.help.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.FormFieldError;
import de.elralia.android.model.apimodel.MnpData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.view.text.CustomEditText;
import de.elralia.android.ui.view.text.CustomFormField;
import de.elralia.android.ui.view.text.CustomProgressButton;
import de.elralia.android.ui.view.text.CustomRadiobutton;
import de.elralia.android.ui.view.text.CustomTextView;

import app.core.base.shared.manager.ApiCallback;
import app.core.base.shared.manager.SessionManager;
import app.core.base.shared.manager.TrackingManager;
import app.core.base.shared.util.ErrorDisplay;
import app.core.base.shared.util.UiUtils;

import lib.ui.date.picker.DatePickerDialogFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BelatedMnpContentFragment extends FormularFragment implements ApiCallback.ErrorListener, DatePickerDialogFragment.OnDateSetListener, View.OnClickListener {
    public CustomRadiobutton eocRadio, mrsRadio;
    public CustomFormField firstNameField, lastNameField, contactNumberField;
    public CustomEditText firstNameEdit, lastNameEdit, contactNumberEdit;
    public CustomProgressButton submitButton;
    public CustomTextView dateOfBirthView;
    /**
     * Holds each required text input at most once while that input is non-empty, so its size
     * counts how many of the three inputs are filled; it is recreated empty in onCreateView.
     */
    public List<View> requiredViews;

    /**
     * Use this method to create a new instance of BelatedMnpContentFragment
     */
    @Keep
    public static BelatedMnpContentFragment newInstance(Bundle params) {
        // Callers are expected to pass "SUB_CONTENT", read in onCreateView, and a "data" MnpData
        // parcelable, read in onClick.
        BelatedMnpContentFragment fragment = new BelatedMnpContentFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the views and emptied requiredViews, so the submit
        // button starts out disabled.
        updateSubmitButton();
    }

    public final void updateSubmitButton() {
        final String birthDay = dateOfBirthView.getText().toString();
        // Three inputs and a picked date are needed. With first and last name filled but the phone
        // empty, the size is 2 and the button stays disabled. The date condition fails while the
        // view still shows the default label text.
        submitButton.getBtn().setEnabled(requiredViews.size() >= 3 && !birthDay.equals(getString(R.string.label_dateofbirth_default)));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A tracking state is sent every time the view is created, including when returning from
        // the back stack.
        TrackingManager.getInstance(inflater.getContext()).trackState(TrackingState.belatedMNPStep2);
        if (getArguments() != null) {
            setActionType(getArguments().getInt("SUB_CONTENT"));
        }
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_belated_mnp, container, false);

        // Initialise
        requiredViews = new ArrayList<>();

        // Connection Date
        eocRadio = (CustomRadiobutton)rootView.findViewById(R.id.belatedmnp_conndate_eoc_radio);
        final CustomRadiobutton asapRadio = (CustomRadiobutton)rootView.findViewById(R.id.belatedmnp_conndate_asap_radio);

        final CustomTextView eocHint = (CustomTextView)rootView.findViewById(R.id.belatedmnp_conndate_eoc_hint);
        final CustomTextView asapHint = (CustomTextView)rootView.findViewById(R.id.belatedmnp_conndate_asap_hint);
        CustomTextView dateHint = (CustomTextView)rootView.findViewById(R.id.belatedmnp_dateofbirth_hint);

        // Every brand other than "PUC" gets the pp hint texts; only "PUC" gets the pr variants.
        if (!SessionManager.getInstance().getBrand(inflater.getContext()).equals("PUC")) {
            eocHint.setTextResource(R.string.connectiondate_eoc_pp_hint);
            asapHint.setTextResource(R.string.connectiondate_asap_pp_hint);
            dateHint.setTextResource(R.string.birthdate_pp_hint);
        } else {
            eocHint.setTextResource(R.string.connectiondate_eoc_pr_hint);
            asapHint.setTextResource(R.string.connectiondate_asap_pr_hint);
            dateHint.setTextResource(R.string.birthdate_pr_hint);
        }

        // Each connection-date hint is visible only while its own radio is checked, so switching
        // radios swaps which hint shows.
        eocRadio.setOnCheckedChangeListener((buttonView, isChecked) -> eocHint.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        asapRadio.setOnCheckedChangeListener((buttonView, isChecked) -> asapHint.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        // Salutation
        mrsRadio = (CustomRadiobutton)rootView.findViewById(R.id.belatedmnp_mr_radio);

        submitButton = (CustomProgressButton) rootView.findViewById(R.id.belatedmnp_submit);
        // Submit clicks go to this fragment's onClick; the button's enabled state is managed by
        // updateSubmitButton.
        submitButton.getBtn().setOnClickListener(this);

        // First Name
        firstNameField = (CustomFormField) rootView.findViewById(R.id.belatedmnp_firstname_container);
        firstNameEdit = (CustomEditText) rootView.findViewById(R.id.belatedmnp_firstname_edit);
        // Each watcher holds the edit it observes, so that edit is what gets added to or removed
        // from requiredViews.
        firstNameEdit.addTextChangedListener(new RequiredFieldWatcher(firstNameEdit));

        // Last Name
        lastNameField = (CustomFormField) rootView.findViewById(R.id.belatedmnp_lastname_container);
        lastNameEdit = (CustomEditText) rootView.findViewById(R.id.belatedmnp_lastname_edit);
        lastNameEdit.addTextChangedListener(new RequiredFieldWatcher(lastNameEdit));

        // Phone Number
        contactNumberField = (CustomFormField) rootView.findViewById(R.id.belatedmnp_disconntel_container);
        contactNumberEdit = (CustomEditText) rootView.findViewById(R.id.belatedmnp_disconntel_edit);
        contactNumberEdit.addTextChangedListener(new RequiredFieldWatcher(contactNumberEdit));


        // Date of Birth
        dateOfBirthView = (CustomTextView)rootView.findViewById(R.id.belatedmnp_dateofbirth_edit);
        // Keeping the text in saved state lets a picked date survive a view restore;
        // showDatePicker and updateSubmitButton both read it back from the view.
        dateOfBirthView.setFreezesText(true);
        dateOfBirthView.setOnClickListener(v -> showDatePicker(v));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetFormState();
        updateTitle(null);
        // Each time the screen resumes, the form state is reset and the three field errors from a
        // previous server response are cleared.
        setBlocked(true);

        contactNumberField.clearError();

        firstNameField.clearError();

        lastNameField.clearError();

    }

    /**
     * Handle the response errors sent by the server
     */
    public final void handleResponseErrors(RequestData requestData, String errorField, String errorType) {
        // Get the form field errors (if there are any)

        List<FormFieldError> formFieldErrors = null;
        // When requestData is present, every server field error is routed to showFieldError.
        // Otherwise a single errorField, if given, is shown on its own.
        if (requestData != null) {
            formFieldErrors = requestData.getError().getFormFieldErrors();
            for ( int i = 0; i < formFieldErrors.size(); ++i ) {
                FormFieldError fieldError = formFieldErrors.get(i);
                String field = fieldError.getField();
                String type = fieldError.getType();

                showFieldError(field, type, requestData);
            }
        } else if (!TextUtils.isEmpty(errorField)) {
            showFieldError(errorField, errorType, null);
        }

        // The generic error is shown only when no field was named and no field errors came back.
        // onRequestError always passes an empty errorField, so the generic error appears whenever
        // requestData is null or its error list is empty.
        if (TextUtils.isEmpty(errorField) && (formFieldErrors == null || formFieldErrors.size() == 0)) {
            ErrorDisplay.showError(getContext(), requestData);
        }
    }

    public final void showFieldError(String field, String type, RequestData requestData) {
        // Only "first_name", "last_name" and "contact_number" map to inline errors, each localized
        // with the "bmnp_" prefix. Any other field falls back to the generic error display for
        // requestData.
        switch (field) {
            case "first_name":
                firstNameField.setError(UiUtils.getLocalizedError("bmnp_",type));
                break;
            case "last_name":
                lastNameField.setError(UiUtils.getLocalizedError("bmnp_",type));
                break;
            case "contact_number":
                contactNumberField.setError(UiUtils.getLocalizedError("bmnp_",type));
                break;
            default:
                ErrorDisplay.showError(getContext(), requestData);
        }
    }

    @Override
    public void onRequestError(Context context, int responseCode, RequestData requestData, String requestKey) {
        // Unauthorised -> the authentication token expired
        if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
            // If there are form field errors, handle those
            handleResponseErrors(requestData, "", "");
        }
    }

    @Override
    public void onDateSet(DatePickerDialogFragment dialog, int year, int month, int day) {
        // The month from the picker is zero-based, so day 5, month 0, year 1990 becomes
        // "05.01.1990". Re-evaluating the button afterwards lets a date pick complete the form.
        dateOfBirthView.setText(String.format(Locale.US, "%1$02d.%2$02d.%3$d", day, month + 1, year));
        updateSubmitButton();
    }

    /**
     * Implements only afterTextChanged; the other two callbacks are left empty.
     */
    public class RequiredFieldWatcher implements TextWatcher {
        public View view;

        public RequiredFieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removing before a conditional add keeps the view from appearing twice when text
            // changes from one non-empty value to another; clearing an input leaves it removed.
            requiredViews.remove(view);

            if (!TextUtils.isEmpty(s)) {
                requiredViews.add(view);
            }

            updateSubmitButton();
        }
    }

    @Override
    public void onClick(View v) {
        final Bundle arguments = getArguments();
        // Without a "data" parcelable in the arguments, the click does nothing. Otherwise the same
        // MnpData object is filled and forwarded.
        final MnpData mnpdata = arguments.getParcelable("data");
        if (mnpdata == null) {
            return;
        }
        mnpdata.setFirstName(firstNameEdit.getText().toString());
        mnpdata.setLastName(lastNameEdit.getText().toString());
        mnpdata.setCallbackNumber(contactNumberEdit.getText().toString());
        mnpdata.setDateOfBirth(dateOfBirthView.getText().toString());
        // mrsRadio is bound to the mr radio, so a checked one means "mr" and an unchecked one
        // means "mrs". An unchecked eoc radio means "asap".
        mnpdata.setSalutation(mrsRadio.isChecked()?"mr":"mrs");
        mnpdata.setPortingDateType(eocRadio.isChecked()?"eoc":"asap");

        final Bundle params = new Bundle();
        params.putParcelable("data", mnpdata);
        // The next screen receives the filled MnpData and a "SUB_CONTENT" of 80.
        params.putInt("SUB_CONTENT", 80);
        NavigationManager.instance.navigateTo(this.getActivity(), BelatedMnpConfirmFragment.class, params, -1);
    }

    private void showDatePicker(View dayView) {
        final String previousDate = dateOfBirthView.getText().toString();

        final DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment();
        datePickerDialog.setOnDateSetListener(this);
        datePickerDialog.setMode(2);
        datePickerDialog.setPositiveText(getString(android.R.string.ok));
        datePickerDialog.setNegativeText(getString(android.R.string.cancel));
        datePickerDialog.setTitleRes(R.string.label_pick_birthday);

        // A stored date is parsed back by fixed positions, so it must have the DD.MM.YYYY shape
        // written by onDateSet. For "05.01.1990" that gives year 1990, month 0 and day 5, which
        // preselects the previous pick.
        if (!TextUtils.isEmpty(previousDate) && !previousDate.equals(getString(R.string.label_dateofbirth_default))) {
            final int year = Integer.parseInt(previousDate.substring(6));
            final int month = Integer.parseInt(previousDate.substring(3, 5)) - 1;
            final int day = Integer.parseInt(previousDate.substring(0, 2));
            datePickerDialog.setDate(year, month, day);
        }
        datePickerDialog.show(getActivity().getSupportFragmentManager(), null);
    }

}
