/*
 * Shows a summary of the belated porting data received in the "data" argument, loads the
 * customer's payment data to show a payment line, and sends the porting request once the terms
 * checkbox is ticked and the confirm button is pressed. Both backend calls go through the shared
 * RequestHelper with an ApiCallback that reports failures back to this fragment as ErrorListener.
 * A 401 opens the session-expired dialog, whose action retries the request named by its tag. Any
 * other error code pops back and, after 300 ms, forwards the error data to the fragment shown
 * then. A successful submission refreshes four account data sets, navigates back and shows a
 * success snackbar 500 ms later.
 */
package de.elralia.android.ui.fragment.help.forms;

import app.service.ElraliaApiService;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.MnpData;
import de.elralia.android.model.apimodel.PaymentData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.activities.BottomNavActivity;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.view.text.CustomCheckbox;
import de.elralia.android.ui.view.text.CustomProgressButton;
import de.elralia.android.ui.view.text.CustomTextView;

import shared.app.base.core.manager.SessionManager;
import shared.app.base.core.manager.LocalizedStringProvider;
import shared.app.base.core.manager.AuthManager;
import shared.app.base.core.manager.RequestHelper;
import shared.app.base.core.manager.ApiCallback;
import shared.app.base.core.manager.TrackingManager;
import shared.app.base.core.util.ErrorMessages;
import shared.app.base.core.util.ErrorDisplay;
import shared.app.base.core.util.UiUtils;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * Fragment for the user to check the data for belated MNP
 * before sending it to the backend.
 */
public class BelatedMnpConfirmFragment extends FormularFragment implements View.OnClickListener, ApiCallback.ErrorListener {

    /**
     * Assigned in onCreateView from RequestHelper.getInstance(). loadPaymentData and submitMnp
     * both need it, and onViewCreated, which starts the first load, only runs after onCreateView.
     */
    public RequestHelper formHelper;
    /**
     * Starts disabled and follows the terms checkbox. onClick shows its progress, and it is hidden
     * again when the submission returns an error code.
     */
    public CustomProgressButton confirmButton;
    /**
     * Parcel taken from the "data" argument. It fills the summary views, is sent as the body of
     * initMnpPorting, and its porting date type is tracked on every submission.
     */
    public MnpData mnpData;
    /**
     * Filled by the payment callback, or hidden when no payment text could be built for the
     * returned type.
     */
    public CustomTextView paymentInfoView;

    /**
     * Static factory method to create a new instance.
     *
     * @param args Arguments bundle for the fragment.
     * @return Instance of the fragment.
     */
    @Keep
    public static BelatedMnpConfirmFragment newInstance(Bundle args) {
        BelatedMnpConfirmFragment f = new BelatedMnpConfirmFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Retry the correct request.
     *
     * @param tag The tag used to identify the request.
     */
    private void retryRequest(final String tag) {
        // The cases match the tags given to createRequestId and onRequestError. Each retry passes
        // force = true to the request helper, and an unknown tag does nothing.
        switch (tag) {
            case "SUB_BMNP_CONFIRM":
                submitMnp(true);
                break;
            case "SUB_PAYMENT_DATA_GET":
                loadPaymentData(true);
                break;
        }
    }

    /**
     * Any state other than CHECKED, not only UNCHECKED, disables the confirm button.
     */
    private void onTermsChanged(CustomCheckbox checkboxView, CustomCheckbox.State state) {
        boolean isChecked = state.equals(CustomCheckbox.State.CHECKED);
        confirmButton.setEnabled(isChecked);
    }

    /**
     * Unlike submitMnp, the same callback object is passed both to getPaymentData and to
     * formHelper.execute.
     */
    public final void loadPaymentData(boolean force) {
        String sessionId = SessionManager.getInstance().getSessionId(getContext());

        String requestId = formHelper.createRequestId(this, "SUB_PAYMENT_DATA_GET");
        ApiCallback<Result<PaymentData>> callback = createPaymentCallback(requestId);

        Observable<Result<PaymentData>> paymentObservable = ElraliaApiService.getInstance().getPaymentData(sessionId, callback);
        formHelper.execute(paymentObservable, callback, force);
    }

    /**
     * Submit the belated MNP request to the backend.
     *
     * @param force Passed on to the request helper; set when retrying.
     */
    public final void submitMnp(boolean force) {
        // Tracked before the request is built, so a retry after a 401 records the event again.
        TrackingManager.getInstance(getContext()).trackEvent(TrackingState.belatedMNPSubmit, mnpData.getPortingDateType());

        String sessionId = SessionManager.getInstance().getSessionId(getContext());
        String requestId = formHelper.createRequestId(this, "SUB_BMNP_CONFIRM");
        ApiCallback<Result<RequestData>> callback = createConfirmCallback(requestId);

        Observable<Result<RequestData>> mnpRequestObservable = ElraliaApiService.getInstance().initMnpPorting(sessionId, mnpData);
        formHelper.execute(mnpRequestObservable, callback, force);
    }

    /**
     * Success codes are 200, 201 and 204. For example, a 400 hides the button progress and
     * converts the response with ErrorMessages.toRequestData. It then goes to onRequestError,
     * which pops back and hands that data on. A 401 instead offers a retry of submitMnp.
     */
    @NonNull
    public final ApiCallback<Result<RequestData>> createConfirmCallback(String requestId) {
        return new ApiCallback<Result<RequestData>>(getContext(), requestId, this) {
            @Override
            public void onNext(Result<RequestData> response) {
                super.onNext(response);
                if (response != null && response.response() != null) {

                    int code = response.response().code();
                    if (code != 200
                            && code != 201
                            && code != 204) {

                        confirmButton.hideProgress();
                        BelatedMnpConfirmFragment.this.onRequestError(getCallbackContext(), code, ErrorMessages.toRequestData(response), "SUB_BMNP_CONFIRM");
                        return;
                    }

                    // After a successful porting request, tariff summary, contract, service
                    // options and customer data are all re-requested. Each response is passed
                    // through ErrorDisplay.handle.
                    String sessionId = SessionManager.getInstance().getSessionId(getCallbackContext());
                    ErrorDisplay.handle(getCallbackContext(), ElraliaApiService.getInstance().getTariffSummary(sessionId));
                    ErrorDisplay.handle(getCallbackContext(), ElraliaApiService.getInstance().getContractData(sessionId));
                    ErrorDisplay.handle(getCallbackContext(), ElraliaApiService.getInstance().getServiceOptions(sessionId));
                    ErrorDisplay.handle(getCallbackContext(), ElraliaApiService.getInstance().getCustomerData(sessionId));

                    // The message and activity are captured now, so the delayed runnable below
                    // does not use this fragment after navigateBack has moved away from it.
                    final String requestSuccessfulMsg = LocalizedStringProvider.getInstance().localize(BelatedMnpConfirmFragment.this.getString(R.string.request_successful_msg));
                    final Activity activity = BelatedMnpConfirmFragment.this.getActivity();
                    Handler mainLoopHandler = new Handler(Looper.getMainLooper());
                    // Runs 500 ms after the back navigation on the main looper. It anchors the
                    // snackbar on the activity's content view, or on R.id.container when that
                    // lookup returns null.
                    mainLoopHandler.postDelayed(() -> {
                        if (activity != null) {
                            View coordLayout = activity.findViewById(androidx.biometric.R.id.content);
                            if (coordLayout == null) {
                                coordLayout = activity.findViewById(R.id.container);
                            }
                            UiUtils.showSnackbar(coordLayout, activity.findViewById(R.id.root_view), requestSuccessfulMsg, null);
                        }
                    }, 500);

                    // Called right away, before the delayed snackbar, so the success message
                    // appears on the screen shown after going back.
                    NavigationManager.INSTANCE.navigateBack(activity, -1, false);
                }
            }
        };
    }

    /**
     * Receives errors from both callbacks. For payment-data errors requestData is null, so a
     * non-401 code there still pops back and forwards null.
     */
    @Override
    public void onRequestError(Context context, int code, RequestData requestData, String tag) {
        switch (code) {
            case 401:
                AuthManager.getInstance().showSessionExpiredDialog(getContext(), () -> retryRequest(tag));
                break;
            default:
                returnWithResult(requestData, null, null);
                break;
        }
    }

    /**
     * Go back and hand the data to the fragment shown afterwards.
     * @param data The data to hand over.
     * @param result Not used.
     * @param errorMessage Not used.
     */
    public final void returnWithResult(RequestData data, String result, String errorMessage) {
        // Requires the host to be a BottomNavActivity. The back press pops this fragment first.
        // The 300 ms delay lets getCurrentFragment return the screen underneath, which must
        // implement ErrorListener and receives code 0 and a null tag.
        BottomNavActivity activity = (BottomNavActivity) getActivity();
        activity.onBackPressed();

        //add a delay between popping the back stack and executing the callback
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            ErrorListener parentListener = (ErrorListener) activity.getCurrentFragment();
            parentListener.onRequestError(activity, 0, data, null);
        }, 300);
    }

    @NonNull
    public final ApiCallback<Result<PaymentData>> createPaymentCallback(final String requestId) {
        // A successful body is stored in SessionManager before any text is built, so the payment
        // data stays there even when its type is not shown.
        return new ApiCallback<Result<PaymentData>>(getContext(), requestId, this) {
            @Override
            public void onNext(Result<PaymentData> response) {
                super.onNext(response);
                if (response != null && response.response() != null) {

                    int code = response.response().code();
                    if (code != 200
                            && code != 201
                            && code != 204) {

                        BelatedMnpConfirmFragment.this.onRequestError(getCallbackContext(), code, null, "SUB_PAYMENT_DATA_GET");
                        return;
                    }

                    PaymentData paymentData = response.response().body();
                    SessionManager.getInstance().setPaymentData(paymentData);

                    String paymentInfo = null;

                    // For "debit", the IBAN's last four characters replace {LAST_FOUR_DIGITS}; a
                    // 22-character IBAN gives substring(18). For "cc", the card number's last
                    // four, the provider, holder and formatted expiry are filled in. Any other
                    // type leaves paymentInfo null, and the view is hidden.
                    String paymentType = paymentData.getType();
                    switch (paymentType) {
                        case "debit":
                            paymentInfo = LocalizedStringProvider.getInstance().localize(BelatedMnpConfirmFragment.this.getString(R.string.product_subscription_payment_info_debit))
                                    .replace("{LAST_FOUR_DIGITS}", paymentData.getIban()
                                            .substring(paymentData.getIban().length() - 4))
                                    .replace("{OWNER}", paymentData.getOwner());
                            break;
                        case "cc":
                            paymentInfo = LocalizedStringProvider.getInstance().localize(BelatedMnpConfirmFragment.this.getString(R.string.product_subscription_payment_info_cc))
                                    .replace("{CC_TYPE}", paymentData.getCCprovider())
                                    .replace("{CC_LAST_FOUR_DIGITS}", paymentData
                                            .getCCnumber().substring(paymentData.getCCnumber().length() - 4))
                                    .replace("{CC_HOLDER}", paymentData.getOwner())
                                    .replace("{CC_EXPIRY_DATE}", (UiUtils.formatExpiryDate(paymentData.getCCexpirationDate())));
                            break;
                    }

                    if (paymentInfo != null) {
                        paymentInfoView.setTextValue(paymentInfo);
                        paymentInfoView.setVisibility(View.VISIBLE);
                    } else {
                        paymentInfoView.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Progress is shown before the request starts. Only the error path of the confirm callback
        // hides it again.
        confirmButton.showProgress();
        submitMnp(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tracked each time the view is created, including when the user returns to it from the
        // back stack.
        TrackingManager.getInstance(inflater.getContext()).trackState(TrackingState.belatedMNPSummary);

        // The check step passes 80 under "SUB_CONTENT".
        if (getArguments() != null) {
            setActionType(getArguments().getInt("SUB_CONTENT"));
        }

        View view = inflater.inflate(R.layout.subview_bmnp_confirm, container, false);
        formHelper = RequestHelper.getInstance();

        //load the MNP data from arguments
        mnpData = getArguments().getParcelable("data");

        //set up submit button
        confirmButton = (CustomProgressButton) view.findViewById(R.id.sub_btn_confirm_bmnp_data);
        // Kept disabled until onTermsChanged sees the checkbox CHECKED.
        confirmButton.setEnabled(false);
        confirmButton.getBtn().setOnClickListener(this);

        //find views for data
        View eocLayout = view.findViewById(R.id.sub_layout_eoc);
        View asapLayout = view.findViewById(R.id.sub_layout_asap);
        CustomTextView titleTv = (CustomTextView) view.findViewById(R.id.sub_title);
        String customerType = SessionManager.getInstance().getCustomerType(inflater.getContext());

        // Only customer type "PUC" selects the PRE title; every other value uses the RP title.
        if (!customerType.equals("PUC")) {
            titleTv.setLocalizedText(R.string.bmnp_summary_title_RP);
        } else {
            titleTv.setLocalizedText(R.string.bmnp_summary_title_PRE);
        }

        CustomTextView msisdnTv = (CustomTextView) view.findViewById(R.id.sub_phone_number);
        CustomTextView providerTv = (CustomTextView) view.findViewById(R.id.sub_provider);
        CustomTextView salutationTv = (CustomTextView) view.findViewById(R.id.sub_salutation);
        CustomTextView firstNameTv = (CustomTextView) view.findViewById(R.id.sub_first_name);
        CustomTextView lastNameTv = (CustomTextView) view.findViewById(R.id.sub_last_name);
        CustomTextView dobTv = (CustomTextView) view.findViewById(R.id.sub_birth_date);
        CustomTextView callbackTv = (CustomTextView) view.findViewById(R.id.sub_callback_number);

        //terms and conditions checkbox
        CustomCheckbox termsCheckbox = (CustomCheckbox) view.findViewById(R.id.sub_chk_confirm_terms);
        termsCheckbox.setOnCheckedChangeListener(this::onTermsChanged);

        //payment info field
        paymentInfoView = (CustomTextView) view.findViewById(R.id.sub_payment_info);

        //fill the views with data
        if (mnpData != null) {
            // "eoc" and "asap" each show their own layout. Any other porting date type, or null,
            // hides both.
            eocLayout.setVisibility("eoc".equals(mnpData.getPortingDateType())?View.VISIBLE:View.GONE);
            asapLayout.setVisibility("asap".equals(mnpData.getPortingDateType())?View.VISIBLE:View.GONE);

            msisdnTv.setTextValue(mnpData.getMsisdn());
            providerTv.setTextValue(mnpData.getProvider().getName());

            // Only "mrs" selects the mrs label; any other value, including null, shows the mr
            // label.
            int stringId = "mrs".equals(mnpData.getSalutation()) ? R.string.mnp_salutation_mrs : R.string.mnp_salutation_mr;
            salutationTv.setTextValue(LocalizedStringProvider.getInstance().localize(getString(stringId)));

            firstNameTv.setTextValue(mnpData.getFirstName());
            lastNameTv.setTextValue(mnpData.getLastName());
            dobTv.setTextValue(mnpData.getDateOfBirth());
            callbackTv.setTextValue(mnpData.getCallbackNumber());
        }

        return view;
    }

    /**
     * Loading here, after onCreateView, guarantees that paymentInfoView exists when the payment
     * callback writes to it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //load payment data from backend
        loadPaymentData(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        resetToolbar();
        updateTitle(null);
        setBlocked(true);
    }
}
