/*
 * Builds a help contact form that pre-fills the signed-in customer's details, checks the required
 * fields locally and posts the message. Views are bound again on each resume, then a customer-data
 * request runs and its subscriber copies the result into the edit fields. The send action
 * validates the fields, hides the menu behind an overlay and enqueues the send request; its
 * subscriber removes the overlay, marks the form as sent and navigates back on success. Both
 * subscribers send failures to onHttpError, which either shows field errors or refreshes the
 * session on 401 and retries by tag. Leaving with an unsent message opens a confirm dialog.
 */
package de.elralia.android.ui.fragment.help;

import app.service.ElraliaApiService;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonObject;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.apimodel.FormFieldError;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.view.text.CustomEditText;
import de.elralia.android.ui.view.text.CustomFormField;
import de.elralia.android.ui.view.text.CustomRadiobutton;

import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.ApiManager;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.model.singleton.TrackingManager;
import app.image.JsonHelper;
import de.elralia.android.model.utils.ResponseCacheHelper;
import de.elralia.android.model.utils.UiHelpers;

import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * Implements ApiSubscriber.ErrorHandler so both request subscribers can pass failures back here.
 * The view fields are null until bindViews runs in onResume.
 */
public class ContactFormFragment extends FormularFragment implements ApiSubscriber.ErrorHandler {
    public CustomEditText firstNameEdit;
    public CustomEditText lastNameEdit;
    public CustomEditText phoneEdit;
    public CustomEditText emailEdit;
    public CustomEditText messageEdit;
    public CustomRadiobutton mrRadio;
    public CustomRadiobutton emailRadio;
    public CustomRadiobutton phoneRadio;
    public CustomFormField phoneField;
    public CustomFormField emailField;
    public CustomFormField lastNameField;
    public CustomFormField firstNameField;
    public CustomFormField messageField;


    /**
     * Stored in onCreateOptionsMenu and passed to the overlay show and hide calls around sending.
     */
    public Menu optionsMenu;
    /**
     * Assigned in onCreateView, so it is set before onResume first calls loadCustomerData.
     */
    public ApiManager requestManager;
    /**
     * Set once a send returns a success status. It makes isSendEnabled false, which stops the
     * leave dialog and keeps the form from counting as unsent.
     */
    public boolean contactSent = false;

    /**
     * Static forwarders so the anonymous subscribers can reach the fragment's members through
     * ContactFormFragment.this.
     */
    public static void applyCustomerData(ContactFormFragment fragment, CustomerData customerData) {
        fragment.fillCustomerData(customerData);
    }

    public static Menu getOptionsMenu(ContactFormFragment fragment) {
        return fragment.optionsMenu;
    }

    public static void updateOptionsMenu(ContactFormFragment fragment, Menu menu) {
        fragment.hideOverlayAndShowMenu(menu);
    }

    public static boolean setContactSent(ContactFormFragment fragment, boolean sent) {
        fragment.contactSent = sent;
        return sent;
    }

    /**
     * Runs after a session refresh. The tag must equal one of the two literal keys: customer data
     * reloads and the contact is sent again, both with the loading indicator. Any other tag does
     * nothing.
     */
    private void retryRequest(String reponse) {
        switch (reponse) {
            case "SUB_CUSTOMER_DATA_GET":
                loadCustomerData(true);
                break;
            case "SUB_SEND_CONTACT":
                sendContact(true);
            default:
                break;
        }
    }

    /**
     * Registered on phoneRadio only. Checking it shows the phone field and hides the email field;
     * unchecking does the reverse. The button argument is not used.
     */
    private void updateContactFieldVisibility(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            phoneField.setVisibility(View.VISIBLE);
            emailField.setVisibility(View.GONE);
        } else {
            phoneField.setVisibility(View.GONE);
            emailField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pads only the bottom of the scroll view by the system window inset, so the end of the form
     * is not hidden behind the navigation bar or keyboard. The insets are returned unconsumed.
     */
    public static WindowInsetsCompat applyBottomInsets(NestedScrollView referenceScrollView, View view, WindowInsetsCompat insets) {
        referenceScrollView.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        return insets;
    }

    @NonNull
    public final ApiSubscriber createSendContactSubscriber(String reponse) {
        // Handles the send result. super.onNext runs first, and the overlay is removed for every
        // result with a response, whatever its status.
        return new ApiSubscriber(getContext(), reponse, this) {
            @Override
            public void onNext(Object next) {
                Result<RequestData> result = (Result<RequestData>) next;
                super.onNext(result);
                updateOptionsMenu(ContactFormFragment.this, getOptionsMenu(ContactFormFragment.this));

                if (result != null && result.response() != null) {
                    int statusCode = result.response().code();
                    // Only 200, 201 and 204 count as success. Every other status, such as 400 with
                    // field errors, goes to onHttpError.
                    if (statusCode == 200 || statusCode == 201 || statusCode == 204) {
                        // If the fragment is detached by the time the response arrives, the send
                        // is still marked done, but tracking, the snackbar and navigation are
                        // skipped because they need an attached activity.
                        if (!ContactFormFragment.this.isAdded() || getActivity() == null) {
                            setContactSent(ContactFormFragment.this, true);
                            return;
                        }
                        TrackingManager.getInstance(getContext()).trackScreen(TrackingState.helpContactSentSuccess.toString(), "content");
                        String success = WordingManager.getInstance().lookup(getString(R.string.global_success), getString(R.string.global_success));
                        NavigationManager.INSTANCE.showSnackbar(getActivity(), success, null);
                        // contactSent is set before onBackPressed so isSendEnabled is already
                        // false. navigateWithTracking then blocks and shows no leave dialog for a
                        // form that was just sent.
                        setContactSent(ContactFormFragment.this, true);
                        getActivity().onBackPressed();
                    } else {
                        // The error body is parsed into RequestData so showValidationErrors can
                        // mark the server's field errors. The "SUB_SEND_CONTACT" tag lets a 401
                        // retry the send.
                        onHttpError(getContext(), statusCode, JsonHelper.parseRequestData(result), "SUB_SEND_CONTACT", true);
                    }
                }
            }
        };
    }

    public final void clearFieldErrors() {
        phoneField.clearError();
        emailField.clearError();
        lastNameField.clearError();
        firstNameField.clearError();
        messageField.clearError();
    }

    @NonNull
    public final ApiSubscriber createCustomerDataSubscriber(String response) {
        // On success the customer is saved in UserDataManager before it fills the form. Errors
        // pass null RequestData, so a non-401 failure here always goes to the generic error
        // handler.
        return new ApiSubscriber(getContext(), response, this) {
            @Override
            public void onNext(Object next) {
                Result<CustomerData> result = (Result<CustomerData>) next;
                super.onNext(result);
                if (result != null && result.response() != null) {
                    int statusCode = result.response().code();
                    if (statusCode == 200 || statusCode == 201 || statusCode == 204) {
                        CustomerData contact = result.response().body();
                        UserDataManager.getInstance().setCustomer(contact);
                        applyCustomerData(ContactFormFragment.this, contact);
                    } else {
                        onHttpError(getContext(), statusCode, null, "SUB_CUSTOMER_DATA_GET", true);
                    }
                }
            }
        };
    }

    /**
     * True only when the message has text and no send has succeeded yet. The other fields do not
     * count, so an empty message never triggers the leave dialog.
     */
    public final boolean isSendEnabled() {
        return messageEdit.getText().length() > 0 && !this.contactSent;
    }

    /**
     * Called on every onResume, so the fields always point at the current view tree. The listener
     * is attached to the phone radio only; email visibility follows from it.
     */
    public final void bindViews(View var) {
        phoneField = var.findViewById(R.id.contact_form_phone);
        emailField = var.findViewById(R.id.contact_form_email);
        firstNameField = var.findViewById(R.id.contact_form_first_name);
        lastNameField = var.findViewById(R.id.contact_form_last_name);
        messageField = var.findViewById(R.id.contact_form_message);

        phoneEdit = var.findViewById(R.id.contact_form_phone_edit);
        emailEdit = var.findViewById(R.id.contact_form_email_edit);
        firstNameEdit = var.findViewById(R.id.contact_form_first_name_edit);
        lastNameEdit = var.findViewById(R.id.contact_form_last_name_edit);
        messageEdit = var.findViewById(R.id.contact_form_message_edit);

        mrRadio = var.findViewById(R.id.contact_form_mr_radio);

        emailRadio = var.findViewById(R.id.contact_form_email_radio);
        phoneRadio = var.findViewById(R.id.contact_form_phone_radio);

        phoneRadio.setOnCheckedChangeListener((button, isChecked) -> updateContactFieldVisibility(button, isChecked));
    }

    /**
     * The MSISDN from UserDataManager is passed as the token. The subscriber key comes from
     * buildKey with "SUB_CUSTOMER_DATA_GET", the same tag onStop uses to cancel this request.
     */
    public final void loadCustomerData(boolean showlaoding) {
        String token = UserDataManager.getInstance().getMsisdn(getContext());
        String reponse = requestManager.buildKey(this, "SUB_CUSTOMER_DATA_GET");
        ApiSubscriber subscriber = createCustomerDataSubscriber(reponse);
        Observable<Result<CustomerData>> observable = ElraliaApiService.getInstance().getCustomerData(token, subscriber);
        requestManager.enqueue(observable, subscriber, showlaoding);
    }

    /**
     * A null customer changes nothing. Only non-null values are written, so a missing field keeps
     * whatever the user typed. Because this runs after each resume's load, returned values
     * overwrite edits made before leaving.
     */
    public final void fillCustomerData(CustomerData contact) {
        if (contact != null) {

            if (contact.getPhoneNumber() != null) {
                phoneEdit.setText(contact.getPhoneNumber());
            }
            // A non-empty email also checks emailRadio, so the email option is chosen by default
            // for customers who have one.
            if (!TextUtils.isEmpty(contact.getEmail())) {
                emailEdit.setText(contact.getEmail());
                emailRadio.setChecked(true);
            }
            if (contact.getFirstName() != null) {
                firstNameEdit.setText(contact.getFirstName());
            }
            if (contact.getLastName() != null) {
                lastNameEdit.setText(contact.getLastName());
            }
            // The salutation is compared case-insensitively, so "mr" and "Mr" both check mrRadio.
            // Any other value, or null, clears it, and sendContact then sends "mrs".
            if (contact.getSalutation() != null && contact.getSalutation().toUpperCase().equals("MR")) {
                mrRadio.setChecked(true);
            } else {
                mrRadio.setChecked(false);
            }
        }
    }

    /**
     * Old errors are cleared first. Each check then runs without stopping early, so every missing
     * field is marked at once. Example: empty first name and message with phone chosen marks both
     * fields and sends nothing.
     */
    public final void sendContact(boolean showLoading) {
        clearFieldErrors();

        String token = UserDataManager.getInstance().getMsisdn(getContext());
        boolean hasErrors = false;

        if (TextUtils.isEmpty(firstNameEdit.getText().toString())) {
            showValidationErrors(null, "firstname", "value_missing");
            hasErrors = true;
        }
        if (TextUtils.isEmpty(lastNameEdit.getText().toString())) {
            showValidationErrors(null, "lastname", "value_missing");
            hasErrors = true;
        }
        // Email and phone are required only for the contact method whose radio is checked. The
        // hidden field may stay empty.
        if (TextUtils.isEmpty(emailEdit.getText().toString()) && emailRadio.isChecked()) {
            showValidationErrors(null, "email", "value_missing");
            hasErrors = true;
        }
        if (TextUtils.isEmpty(phoneEdit.getText().toString()) && phoneRadio.isChecked()) {
            showValidationErrors(null, "phone", "value_missing");
            hasErrors = true;
        }
        if (TextUtils.isEmpty(messageEdit.getText().toString())) {
            showValidationErrors(null, "message", "value_missing");
            hasErrors = true;
        }

        if (!hasErrors) {
            TrackingManager.getInstance(getContext()).trackButtonClick(TrackingState.helpContactSent.toString());
            // This is paired with hideOverlayAndShowMenu in the send subscriber and in onHttpError.
            showOverlayAndHideMenu(optionsMenu);
            JsonObject params = new JsonObject();
            params.addProperty("firstname", firstNameEdit.getText().toString());
            params.addProperty("lastname", lastNameEdit.getText().toString());
            params.addProperty("message", messageEdit.getText().toString());
            // Only one contact value is sent. The phone number is sent when phoneRadio is checked;
            // otherwise the email is sent, even if emailRadio is also unchecked.
            if (phoneRadio.isChecked()) {
                params.addProperty("phone", phoneEdit.getText().toString());
            } else {
                params.addProperty("email", emailEdit.getText().toString());
            }
            if (mrRadio.isChecked()) {
                params.addProperty("salutation", "mr");
            } else {
                params.addProperty("salutation", "mrs");
            }
            Observable<Result<RequestData>> observable = ElraliaApiService.getInstance().sendContact(token, params);
            // The key is built after the observable. The subscriber gets the same key so enqueue
            // and a later cancel refer to this request.
            String reponse = this.requestManager.buildKey(this, "SUB_SEND_CONTACT");
            ApiSubscriber subscriber = createSendContactSubscriber(reponse);
            this.requestManager.enqueue(observable, subscriber, showLoading);
        }
    }

    /**
     * Used two ways. With RequestData, each server field error is shown on its field. Without it,
     * the given field and type come from local validation.
     */
    public final void showValidationErrors(RequestData requestData, String field, String type) {
        List<FormFieldError> fieldErrors = null;
        if (requestData != null) {
            fieldErrors = requestData.getError().getFormFieldErrors();

            for (int i = 0; i < fieldErrors.size(); ++i) {
                FormFieldError error = fieldErrors.get(i);
                showFieldError(error.getField(), error.getType(), requestData);
            }
        } else if (!TextUtils.isEmpty(field)) {
            this.showFieldError(field, type, null);
        }

        // The generic handler runs only when no field was named and the server listed no field
        // errors. Example: onHttpError passes "" with a 500 body that has no field errors, so the
        // user sees the general error instead of an unmarked form.
        if (TextUtils.isEmpty(field) && (fieldErrors == null || fieldErrors.size() == 0)) {
            ResponseCacheHelper.handleError(getContext(), requestData, true);
        }
    }

    /**
     * Maps the API's field names to form fields. An unknown name falls back to the generic handler
     * with the full RequestData, so the error still reaches the user.
     */
    public final void showFieldError(String response, String type, RequestData contact) {
        switch (response) {
            case "firstname":
                firstNameField.setError(UiHelpers.INSTANCE.getErrorMessage("", type, getContext(), true));
                break;
            case "lastname":
                lastNameField.setError(UiHelpers.INSTANCE.getErrorMessage("", type, getContext(), true));
                break;
            case "email":
                emailField.setError(UiHelpers.INSTANCE.getErrorMessage("", type, getContext(), true));
                break;
            case "phone":
                phoneField.setError(UiHelpers.INSTANCE.getErrorMessage("", type, getContext(), true));
                break;
            case "message":
                messageField.setError(UiHelpers.INSTANCE.getErrorMessage("", type, getContext(), true));
                break;
            default:
                ResponseCacheHelper.handleError(getContext(), contact, true);
        }
    }

    @Keep
    public static ContactFormFragment newInstance(Bundle bundle) {
        ContactFormFragment contactFormFragment = new ContactFormFragment();
        contactFormFragment.setArguments(bundle);
        return contactFormFragment;
    }

    @Override
    public void onHttpError(Context context, int errorCode, RequestData contact, String tag, boolean trackError) {
        hideOverlayAndShowMenu(optionsMenu);
        if (errorCode != 401) {
            showValidationErrors(contact, "", "");
        } else {
            // Session expired: re-authenticate, then retry the failed request
            Runnable runnable = () -> retryRequest(tag);
            // The retry runs only as the callback of the session refresh. The tag decides which
            // request is repeated.
            AccountManager.getInstance().refreshSession(getContext(), runnable);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Keeps the menu for the overlay calls. Only the send item's action view is relabelled,
        // using the confirm wording with the resource string as fallback.
        this.optionsMenu = menu;

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_send) {
                View view = item.getActionView();
                if (view != null) {
                    TextView textView = view.findViewById(R.id.menu_text);
                    textView.setText(WordingManager.getInstance().lookup(getString(R.string.global_confirm), getString(R.string.global_confirm)));
                }
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are optional. Without them no action type is set.
        this.requestManager = ApiManager.getInstance();
        if (this.getArguments() != null) {
            setActionType(this.getArguments().getInt("SUB_CONTENT"));
        }

        return inflater.inflate(R.layout.contact_form_fragment, container, false);
    }

    /**
     * Home hides the keyboard before going back, and only while the fragment is attached. Send
     * runs sendContact without the loading indicator because the overlay already covers the form.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null && isAdded()) {
                    hideKeyboard();
                    getActivity().onBackPressed();
                }
                return true;
            case R.id.menu_send:
                sendContact(false);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding comes first because loadCustomerData's subscriber writes into these views.
        // Customer data is reloaded without a loading indicator on every resume.
        bindViews(getView());
        setupBackNavigation();
        String title = getString(R.string.contact_form_title);
        updateTitle(WordingManager.getInstance().lookup(title, title));
        loadCustomerData(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the customer-data request is cancelled. A send already started keeps running, and
        // its subscriber checks isAdded before it uses the activity.
        this.requestManager.cancelForObject(this, "SUB_CUSTOMER_DATA_GET");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NestedScrollView scrollView = view.findViewById(R.id.scrollView);
        if (scrollView != null) {
            // The listener closes over scrollView, so the padding goes on the scroll view even
            // though the callback also receives the view.
            ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, insets) -> applyBottomInsets(scrollView, v, insets));
        }
    }

    @Override
    public boolean navigateWithTracking(final DialogManager.OnDialogButtonClickListener dialogListener, TrackingState trackingState) {
        // Blocked stays false only when there is an unsent message and the fragment was not
        // already blocked. Otherwise it becomes true, and the method returns false without showing
        // the dialog.
        if (isSendEnabled() && !isBlocked()) {
            setBlocked(false);
        } else {
            setBlocked(true);
        }

        DialogManager.OnDialogButtonClickListener confirmDialogListener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String message) {
            }

            @Override
            public void onButtonClick(Activity activity, String message, View view) {
                switch (view.getId()) {
                    // The main button cancels the form: it sets blocked before onBackPressed, so
                    // the next navigateWithTracking call returns false instead of opening the
                    // dialog again. The second button only tracks the choice and keeps the user on
                    // the form.
                    case R.id.dialog_btn_main:
                        TrackingManager.getInstance(getContext()).trackButtonClick(TrackingState.helpContactCancel.toString());
                        setBlocked(true);
                        activity.onBackPressed();
                        break;
                    case R.id.dialog_btn_second:
                        TrackingManager.getInstance(getContext()).trackButtonClick(TrackingState.helpContactContinue.toString());
                        break;
                    default:
                        break;
                }
            }
        };
        hideKeyboard();

        // Each dialog text is looked up in WordingManager with its resource string as fallback.
        // True is returned once the dialog is shown, and the dialog listener decides whether the
        // user leaves.
        if (!isBlocked()) {
            String message = getString(R.string.contact_form_navigation_message);
            String title = getString(R.string.contact_form_navigation_title);
            String confirm = getString(R.string.global_cancel);
            String cancel = getString(R.string.wizard_navigation_button_text);
            DialogManager.BundleBuilder dialogBuilder = new DialogManager.BundleBuilder();
            message = WordingManager.getInstance().lookup(message, message);
            title = WordingManager.getInstance().lookup(title, title);
            confirm = WordingManager.getInstance().lookup(confirm, confirm);
            cancel = WordingManager.getInstance().lookup(cancel, cancel);

            dialogBuilder.setCopy(message);
            dialogBuilder.setHeadline(title);
            dialogBuilder.setButtonMain(confirm);
            dialogBuilder.setButtonSecondary(cancel);
            Bundle arguments = dialogBuilder.build();
            DialogManager.showDialog(getActivity(), arguments, confirmDialogListener);
            return true;
        }
        return false;
    }
}
