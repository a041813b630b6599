/*
 * Shows a summary of a replacement SIM order (customer name and address, the chosen card's state,
 * action and fees, and the payment type) and sends the order. onCreateView reads the "simCard"
 * parcelable and the "simState" flag from the arguments, finds the views and then fills in
 * customer data, either from the SessionManager cache or after fetching it. The submit button
 * posts the order through RequestHelper; on success the callback pops the back stack and shows a
 * result dialog 500 ms later. Either request answered with 401 triggers a login refresh, after
 * which retryRequest reissues the request named by its tag with backoff on. The confirm button
 * offers a dialog that leads to ChangeAddressFragment instead.
 */
package de.elralia.android.ui.fragment.profile.forms;

import app.service.ElraliaApiService;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.apimodel.ReplacementSim;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.view.text.CustomProgressButton;
import de.elralia.android.ui.view.text.CustomTextView;

import app.shared.core.support.managers.SessionManager;
import app.shared.core.support.managers.LocalizedStringProvider;
import app.shared.core.support.managers.AuthManager;
import app.shared.core.support.managers.RequestHelper;
import app.shared.core.support.managers.ApiCallback;
import de.elralia.android.model.singleton.DialogManager;
import app.shared.core.support.utils.ErrorMessages;
import app.shared.core.support.utils.ErrorDisplay;
import app.shared.core.support.utils.UiUtils;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * Fragment for the confirmation window of the replacement card process
 */
public class ConfirmSimRepCardFragment extends FormularFragment implements ApiCallback.ErrorListener {

    /**
     * Dimmed to 0.2 alpha by submitOrder while the order is in flight; both callbacks set it back
     * to 1.
     */
    public View overlayView;
    /**
     * contentView and progressBar are shown in turn by setLoading, never both at once.
     */
    public View contentView;
    public ProgressBar progressBar;

    public CustomTextView phoneText;

    public CustomTextView salutationText;
    public CustomTextView firstNameText;
    public CustomTextView lastNameText;
    public CustomTextView addressText;
    public CustomTextView cityText;
    public CustomTextView emailText;

    public CustomTextView simNameText;

    public CustomTextView simStateText;
    public CustomTextView simActionText;
    public CustomTextView basicFeeText;
    public CustomTextView shippingFeeText;
    public CustomTextView totalFeeText;

    public CustomTextView paymentMethodText;

    public CustomProgressButton submitButton;

    /**
     * Singleton taken in onCreateView; it builds the request tags and runs the observables for
     * both requests here.
     */
    public RequestHelper requestHelper;

    /**
     * Card being ordered, read from the "simCard" argument; the fee and card rows are filled only
     * when it is non-null.
     */
    public ReplacementSim.ReplacementSimCard replacementSimCard;

    //region ### lifecycle ###
    @SuppressWarnings({"unused", "RedundantSuppression"})
    @Keep
    public static ConfirmSimRepCardFragment newInstance(Bundle bundle) {
        // The bundle is expected to carry "SUB_CONTENT", "simCard" and "simState", as
        // OrderSimRepCardFragment puts them.
        ConfirmSimRepCardFragment fragment = new ConfirmSimRepCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The action type from "SUB_CONTENT" is stored on the base fragment.
            setActionType(getArguments().getInt("SUB_CONTENT"));
        }
        requestHelper = RequestHelper.getInstance();

        // The arguments are read here without the null check used two lines above.
        replacementSimCard = getArguments().getParcelable("simCard");

        View view = inflater.inflate(2131558532, container, false);
        // The back view ends this screen through the activity's back handling; the confirm view
        // opens the change-address dialog.
        view.findViewById(2131362420).setOnClickListener(this::onBackClicked);
        view.findViewById(2131362681).setOnClickListener(this::onConfirmClicked);

        overlayView = view.findViewById(2131362269);
        contentView = view.findViewById(2131362317);
        progressBar = view.findViewById(2131362268);
        UiUtils.styleProgressBar(progressBar);

        phoneText = view.findViewById(2131362320);

        salutationText = view.findViewById(2131362388);
        firstNameText = view.findViewById(2131362271);
        lastNameText = view.findViewById(2131362272);
        addressText = view.findViewById(2131362270);
        cityText = view.findViewById(2131362404);
        emailText = view.findViewById(2131362282);

        simNameText = view.findViewById(2131362393);
        simStateText = view.findViewById(2131362390);
        simActionText = view.findViewById(2131362391);
        basicFeeText = view.findViewById(2131362389);
        shippingFeeText = view.findViewById(2131362259);
        totalFeeText = view.findViewById(2131362392);

        paymentMethodText = view.findViewById(2131362329);
        submitButton = view.findViewById(2131362312);

        // The submit listener is attached to the inner button returned by getBtn(), not to the
        // progress-button wrapper.
        if (submitButton != null) {
            submitButton.setEnabled(true);
            submitButton.getBtn().setOnClickListener(this::onSubmitClicked);
        }

        // Must run after every findViewById above, because fillCustomerData writes into these
        // views and setLoading toggles contentView and progressBar.
        initCustomerData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar and title are refreshed each time the fragment resumes, not only once on
        // creation.
        refreshToolbar();
        updateTitle(null);
    }
    //endregion

    //region ### navigation ###
    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    private void onConfirmClicked(View v) {
        showChangeAddressDialog();
    }

    private void onSubmitClicked(View v) {
        // First attempts run without backoff; only retries after a 401 pass true.
        submitOrder(false);
    }

    @Override
    public boolean navigateWithTracking(DialogManager.OnDialogButtonClickListener listener, TrackingState state) {
        // Marks the fragment blocked and calls the base version with a null listener, so the
        // listener given here is not passed on.
        setBlocked(true);
        return super.navigateWithTracking(null, state);
    }

    public final void showChangeAddressDialog() {
        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onDialogCreated(Activity activity, Dialog dialog, String tag) {

            }

            @Override
            public void onButtonClicked(Activity activity, String tag, View v) {
                // Only a click on the view with this id acts; clicks on any other dialog button do
                // nothing in this listener.
                int i = v.getId();
                if (i == 2131362147) {
                    NavigationManager navigationManager = NavigationManager.INSTANCE;
                    // The back stack is popped before ChangeAddressFragment is shown, with
                    // "SUB_CONTENT" set to 8 for that screen.
                    navigationManager.popBackStack(getContext(), -1, false);
                    Bundle profileData = new Bundle();
                    profileData.putInt("SUB_CONTENT", 8);
                    navigationManager.showFragment(getActivity(), ChangeAddressFragment.class, profileData);
                }
            }
        };

        String title = getString(2131887062);
        String message = getString(2131887061);
        String positiveButton = getString(2131887063);
        String negativeButton = getString(2131887060);

        // Each resource string is passed through LocalizedStringProvider before being shown.
        title = LocalizedStringProvider.getInstance().localize(title);
        message = LocalizedStringProvider.getInstance().localize(message);
        positiveButton = LocalizedStringProvider.getInstance().localize(positiveButton);
        negativeButton = LocalizedStringProvider.getInstance().localize(negativeButton);

        DialogManager.BundleBuilder dialogBuilder = new DialogManager.BundleBuilder();
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // The string named negativeButton becomes the main button text and positiveButton the
        // secondary one; the listener above decides by view id, not by these labels.
        dialogBuilder.setButtonText(negativeButton);
        dialogBuilder.setSecondaryButtonText(positiveButton);

        Bundle extras = dialogBuilder.build();
        DialogManager.showDialog(getContext(), extras, listener);
    }
    //endregion

    //region ### submit order ###
    public final void submitOrder(boolean backoff) {
        // Progress and dimming stay until the order callback's onNext restores them.
        submitButton.showProgress();
        overlayView.setAlpha(0.2f);

        SessionManager session = SessionManager.getInstance();
        String token = session.getToken(getContext());
        // The same "SUB_REPLACEMENT_ORDER" string is passed to onRequestError, so retryRequest can
        // map a 401 back to this call.
        String tag = requestHelper.createTag(this, "SUB_REPLACEMENT_ORDER");
        ApiCallback<Result<RequestData>> callback = createOrderCallback(tag);

        // The "simState" argument goes to the order call, and the success path reads it again to
        // choose the dialog message.
        Observable<Result<RequestData>> observable = ElraliaApiService.getInstance().orderReplacementSim(token, replacementSimCard, getArguments().getBoolean("simState"));
        requestHelper.execute(observable, callback, backoff);
    }

    @NonNull
    public final ApiCallback<Result<RequestData>> createOrderCallback(final String tag) {
        // The fragment itself is passed as the ErrorListener of the callback.
        return new ApiCallback<Result<RequestData>>(getContext(), tag, this) {

            // shows the result dialog for the chosen sim state
            private void showResultDialog() {
                // Reads "simState" when the delayed dialog runs, so the message matches the flag
                // that was sent with the order.
                showDialogFor(ConfirmSimRepCardFragment.this, getCallbackContext(),
                        ConfirmSimRepCardFragment.this.getArguments().getBoolean("simState"));
            }

            @Override
            public void onNext(Result<RequestData> requestDataResult) {
                // The base callback's onNext runs before this fragment's handling.
                super.onNext(requestDataResult);

                // Button and overlay are restored before the status is checked, so they reset on
                // success, on error and on an empty result alike.
                getSubmitButton(ConfirmSimRepCardFragment.this).hideProgress();
                getOverlayView(ConfirmSimRepCardFragment.this).setAlpha(1f);

                // With a null result or a null response nothing else happens beyond the reset
                // above.
                if (requestDataResult != null && requestDataResult.response() != null) {
                    int statusCode = requestDataResult.response().code();
                    // Any code of 400 or more is an error: 401 leads to a login refresh and a new
                    // submit with backoff, while a code such as 500 shows the parsed error
                    // details.
                    if (statusCode >= 400) {
                        //error
                        ConfirmSimRepCardFragment.this.onRequestError(getCallbackContext(), statusCode, ErrorMessages.getRequestData(requestDataResult), "SUB_REPLACEMENT_ORDER");
                    } else {
                        //success

                        new Handler(Looper.getMainLooper()).postDelayed(() -> showResultDialog(), 500);
                        //navigate
                        NavigationManager navigationManager = NavigationManager.INSTANCE;
                        // The pop runs at once, while the result dialog posted just before fires
                        // only 500 ms later; the dialog is built with the callback's context
                        // rather than the fragment's own.
                        navigationManager.popBackStack(getCallbackContext(), -1, false);
                    }
                }
            }
        };
    }
    //endregion

    //region ### fill customer data ###
    @NonNull
    public final ApiCallback<Result<CustomerData>> createCustomerDataCallback(final String tag) {
        // Built by loadCustomerData; on success it caches the data in the session and fills the
        // views.
        return new ApiCallback<Result<CustomerData>>(getContext(), tag, this) {

            @Override
            public void onNext(Result<CustomerData> customerDataResult) {
                super.onNext(customerDataResult);

                // Resets the submit button and overlay in the same way as the order callback.
                getSubmitButton(ConfirmSimRepCardFragment.this).hideProgress();
                getOverlayView(ConfirmSimRepCardFragment.this).setAlpha(1f);

                // With no result or no response the method returns, and the loading state set by
                // initCustomerData is left as it is.
                if (customerDataResult == null || customerDataResult.response() == null) {
                    return;
                }

                int statusCode = customerDataResult.response().code();
                // Only 200, 201 and 204 count as success; for example 202 or 304 goes to the error
                // path with null details and the "SUB_CUSTOMER_DATA_GET" tag.
                if (statusCode != 200 && statusCode != 201 && statusCode != 204) {
                    ConfirmSimRepCardFragment.this.onRequestError(getCallbackContext(), statusCode, null, "SUB_CUSTOMER_DATA_GET");
                } else {
                    // Loading is cleared before the views are filled, so the content appears
                    // together with the data.
                    setLoadingState(ConfirmSimRepCardFragment.this, false);

                    CustomerData customerData = customerDataResult.response().body();
                    SessionManager session = SessionManager.getInstance();
                    // Caching here lets the next initCustomerData fill the views without a
                    // request.
                    session.setCustomerData(customerData);
                    bindCustomerData(ConfirmSimRepCardFragment.this, customerData);
                }
            }
        };
    }

    public final void loadCustomerData(boolean backoff) {

        SessionManager session = SessionManager.getInstance();
        String token = session.getToken(getContext());
        String tag = requestHelper.createTag(this, "SUB_CUSTOMER_DATA_GET");
        ApiCallback<Result<CustomerData>> callback = createCustomerDataCallback(tag);

        // Unlike the order call, getCustomerData also receives the callback.
        Observable<Result<CustomerData>> observable = ElraliaApiService.getInstance().getCustomerData(token, callback);
        requestHelper.execute(observable, callback, backoff);
    }

    public final void initCustomerData() {
        SessionManager session = SessionManager.getInstance();
        CustomerData customerData = session.getCustomerData();
        // On a cache miss the progress bar is shown and the views are filled later by the
        // callback; on a hit they are filled at once.
        if (customerData == null) {
            setLoading(true);
            loadCustomerData(false);
        } else {
            fillCustomerData(customerData);
        }
    }

    /**
     * Each view is written only if it was found in the layout; customerData must be non-null,
     * since its getters are called directly.
     */
    public final void fillCustomerData(CustomerData customerData) {
        if (phoneText != null) {
            phoneText.setDisplayText(customerData.getPhoneNumber());
        }

        if (salutationText != null) {
            String salutationText = "";
            if (customerData.getSalutation() != null) {
                // The salutation is upper-cased before comparing with "MR", so "mr" picks the
                // first string id and "MRS" or any other value picks the second; a null salutation
                // leaves an empty string to localize.
                salutationText = getString(
                        "MR".equals(customerData.getSalutation().toUpperCase()) ? 2131887074 : 2131887073
                );
            }
            salutationText = LocalizedStringProvider.getInstance().localize(salutationText);
            this.salutationText.setDisplayText(salutationText);
        }

        if (firstNameText != null) {
            firstNameText.setDisplayText(customerData.getFirstName());
        }

        if (lastNameText != null) {
            lastNameText.setDisplayText(customerData.getLastName());
        }

        if (addressText != null) {
            // Street and house number form one line, zip and city another, each joined by a single
            // space.
            String address = customerData.getStreet() + " " + customerData.getHouseNumber();
            addressText.setDisplayText(address);
        }

        if (cityText != null) {
            String city = customerData.getZip() + " " + customerData.getCity();
            cityText.setDisplayText(city);
        }

        if (emailText != null) {
            emailText.setDisplayText(customerData.getEmail());
        }

        if (replacementSimCard != null) {
            if (simNameText != null) {
                simNameText.setDisplayText(replacementSimCard.getName());
            }

            if (simStateText != null) {
                // A true "simState" picks the first id of each pair for both the state and the
                // action row, false picks the second.
                String textResId = getString(getArguments().getBoolean("simState") ? 2131887075 : 2131887078
                );
                LocalizedStringProvider localizedStringProvider = LocalizedStringProvider.getInstance();
                simStateText.setDisplayText(localizedStringProvider.localize(textResId));
            }

            if (simActionText != null) {
                String textResId = getString(getArguments().getBoolean("simState") ? 2131887076 : 2131887079
                );
                LocalizedStringProvider localizedStringProvider = LocalizedStringProvider.getInstance();
                simActionText.setDisplayText(localizedStringProvider.localize(textResId));
            }

            if (basicFeeText != null) {
                // Fees are ints formatted by UiUtils.formatPrice with its flag set to true, and a
                // euro sign is appended.
                String price = UiUtils.formatPrice(replacementSimCard.getBasicFee(), true) + " €";
                basicFeeText.setDisplayText(price);
            }

            if (shippingFeeText != null) {
                String price = UiUtils.formatPrice(replacementSimCard.getShippingFee(), true) + " €";
                shippingFeeText.setDisplayText(price);
            }

            if (totalFeeText != null) {
                // The total is the sum of the two fees; for example basic 1000 and shipping 500
                // are formatted as 1500.
                int fee1 = replacementSimCard.getBasicFee();
                int fee2 = replacementSimCard.getShippingFee();

                String price = UiUtils.formatPrice(fee1 + fee2, true) + " €";
                totalFeeText.setDisplayText(price);
            }

        }

        SessionManager session = SessionManager.getInstance();
        // A payment type of "PUC" selects the first string, any other type the second; this runs
        // even when replacementSimCard is null.
        boolean paymentMethodIsPUC = session.getPaymentType(getContext()).equals("PUC");
        String payment = paymentMethodIsPUC ? getString(2131887070) :
                getString(2131887071);

        paymentMethodText.setDisplayText((LocalizedStringProvider.getInstance().localize(payment)));
    }

    public final void setLoading(boolean isLoading) {
        // Content and progress bar take opposite visibilities, so exactly one of them is shown.
        contentView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region ### error handling ###
    @Override
    public void onRequestError(Context context, int statusCode, RequestData details, String tag) {
        // A 401 refreshes the login and then retries the request named by the tag; every other
        // code shows an error built from details, which is null for failed customer-data loads.
        switch (statusCode) {
            case 401:
                AuthManager authManager = AuthManager.getInstance();

                Runnable runnable = () -> retryRequest(tag);
                authManager.refreshLogin(getContext(), runnable);
                break;
            default:
                ErrorDisplay.showError(getContext(), details);
                break;
        }
    }

    /**
     * Each known tag is re-run with backoff true; an unknown tag does nothing.
     */
    private void retryRequest(String tag) {
        switch (tag) {
            case "SUB_REPLACEMENT_ORDER":
                submitOrder(true);
                break;

            case "SUB_CUSTOMER_DATA_GET":
                loadCustomerData(true);
                break;
        }
    }
    //endregion

    //region ### Utils ###
    public static void setLoadingState(ConfirmSimRepCardFragment _this, boolean isLoading) {
        // These static helpers only delegate to instance members; the anonymous callbacks above
        // use them with the outer instance.
        _this.setLoading(isLoading);
    }

    public static void bindCustomerData(ConfirmSimRepCardFragment _this, CustomerData customerData) {
        _this.fillCustomerData(customerData);
    }

    public static void showDialogFor(ConfirmSimRepCardFragment _this, Context context, boolean isActivation) {
        _this.showDialog(context, isActivation);
    }

    /**
     * A single-button result dialog with no listener; isActivation chooses between the two message
     * strings, while title and button text stay the same.
     */
    public final void showDialog(Context context, boolean isActivation) {
        String title = context.getString(2131887036);
        String message = context.getString(isActivation ? 2131887059 : 2131887064);
        String positiveButtonText = context.getString(2131887035);

        LocalizedStringProvider localizer = LocalizedStringProvider.getInstance();
        title = localizer.localize(title);
        message = localizer.localize(message);
        positiveButtonText = localizer.localize(positiveButtonText);

        DialogManager.BundleBuilder dialogBuilder = new DialogManager.BundleBuilder();
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setButtonText(positiveButtonText);

        Bundle extras = dialogBuilder.build();
        DialogManager.showDialog(context, extras, null);
    }

    public static View getOverlayView(ConfirmSimRepCardFragment _this) {
        return _this.overlayView;
    }

    public static CustomProgressButton getSubmitButton(ConfirmSimRepCardFragment _this) {
        return _this.submitButton;
    }
    //endregion
}
