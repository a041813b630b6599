package de.elralia.android.ui.fragment.help.forms;

import app.service.ElraliaApiService;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.MnpData;
import de.elralia.android.model.apimodel.ProviderData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.view.text.CustomEditText;
import de.elralia.android.ui.view.text.CustomProgressButton;
import de.elralia.android.ui.view.text.CustomTextView;

import shared.app.base.core.adapter.ProviderAdapter;
import shared.app.base.core.manager.SessionManager;
import shared.app.base.core.manager.AuthManager;
import shared.app.base.core.manager.RequestHelper;
import shared.app.base.core.manager.ApiCallback;
import shared.app.base.core.manager.TrackingManager;
import shared.app.base.core.util.UiUtils;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * Fragment for the user to provide a phone number and the current provider
 * when requesting a Mobile Number Portability (MNP) change.
 * This is the first step in the flow to belated MNP.
 */
public class BelatedMnpCheckFragment extends FormularFragment implements ApiCallback.ErrorListener, View.OnClickListener {

    public CustomEditText msisdnInput;
    public CustomProgressButton submitButton;
    public Spinner providerSpinner;
    public View contentView;
    public ProgressBar progressBar;
    public RequestHelper formHelper;
    public MnpData mnpData;
    public ProviderAdapter providerAdapter;

    /**
     * Request tag passed to createRequestId and matched in retryProviderLoad. It must stay a
     * compile-time constant, because a String switch case label only accepts constants.
     */
    private static final String SUB_BMNP_PROVIDERS = "SUB_BMNP_PROVIDERS";

    /**
     * Static factory method to create a new instance.
     *
     * @param args Arguments bundle for the fragment.
     * @return Instance of the fragment.
     */
    @Keep
    public static BelatedMnpCheckFragment newInstance(Bundle args) {
        BelatedMnpCheckFragment f = new BelatedMnpCheckFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onRequestError(Context context, int code, RequestData requestData, String tag) {
        // Only 401 is acted on: the session-expired dialog retries the request named by the tag.
        // Every other code is ignored, so the loading state stays as it is.
        switch (code) {
            case 401:
                AuthManager.getInstance().showSessionExpiredDialog(getContext(), () -> retryProviderLoad(tag));
                break;
            default:
                break;
        }
    }

    /**
     * Load the providers from the backend.
     *
     * @param force Passed on to the request helper; set when retrying.
     */
    public final void loadProviders(final boolean force) {
        // The customer type is sent with the request and selects which provider list the backend
        // returns.
        String customerType = SessionManager.getInstance().getCustomerType(getActivity());
        String requestId = formHelper.createRequestId(this, SUB_BMNP_PROVIDERS);

        ApiCallback<Result<ProviderData>> callback = createProvidersCallback(requestId);

        Observable<Result<ProviderData>> providersObservable = ElraliaApiService.getInstance().getMnpProviders(customerType);
        formHelper.execute(providersObservable, callback, force);
    }

    /**
     * Creates the callback to be used for providers loading.
     * @param requestId The id used to identify the request.
     * @return Generated callback.
     */
    @NonNull
    public final ApiCallback<Result<ProviderData>> createProvidersCallback(String requestId) {
        return new ApiCallback<Result<ProviderData>>(getContext(), requestId, this) {
            @Override
            public void onNext(Result<ProviderData> response) {
                super.onNext(response);
                // A missing result or raw response is ignored, so the loading state does not
                // change.
                if (response != null && response.response() != null) {
                    int code = response.response().code();
                    if (code != 200
                            && code != 201
                            && code != 204) {

                        BelatedMnpCheckFragment.this.onRequestError(getCallbackContext(), code, null, SUB_BMNP_PROVIDERS);
                        return;
                    }

                    //hand the loaded providers to the adapter and refresh it
                    ProviderData providersData = response.response().body();
                    // notifyDataSetChanged must follow setProviders, or the spinner keeps drawing
                    // the old list.
                    if (providersData != null) {
                        providerAdapter.setProviders(providersData.getMobileProvider());
                    }
                    providerAdapter.notifyDataSetChanged();

                    // The content is shown only after the adapter holds the providers, so the
                    // spinner never appears empty when providers were returned.
                    setLoadingState(true);
                }
            }
        };
    }

    /**
     * true shows the content and removes the progress bar. false makes the content INVISIBLE, so
     * it keeps its layout space, and shows the progress bar.
     */
    public final void setLoadingState(boolean loaded) {
        contentView.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
    }

    /**
     * Retry the request for loading provider data
     * @param requestHash The tag used to identify the request.
     */
    private void retryProviderLoad(String requestHash) {
        // Tags other than SUB_BMNP_PROVIDERS fall through and nothing is retried.
        switch (requestHash) {
            case SUB_BMNP_PROVIDERS:
                loadProviders(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        //save msisdn and selected provider to the model
        mnpData.setMsisdn(msisdnInput.getText().toString());
        // The spinner's selected item is stored as the provider; the cast expects the adapter to
        // return ProviderData.Provider items.
        mnpData.setProvider((ProviderData.Provider) providerSpinner.getSelectedItem());

        //bundle the collected data into options bundle
        //for the next screen of mnp
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", mnpData);
        // The next screen receives the collected data under "data" and an action type under
        // "SUB_CONTENT", the same key these form fragments read in onCreateView.
        bundle.putInt("SUB_CONTENT", 80);
        NavigationManager.INSTANCE.navigateTo(getActivity(), BelatedMnpContentFragment.class, bundle, -1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TrackingManager.getInstance(inflater.getContext()).trackState(TrackingState.belatedMNPStep1);

        // When the fragment was created without arguments, the action type is left unset.
        if (getArguments() != null) {
            setActionType(getArguments().getInt("SUB_CONTENT"));
        }

        View view = inflater.inflate(R.layout.subview_bmnp_check, container, false);
        // Must be assigned before loadProviders at the end of this method, which dereferences
        // formHelper.
        formHelper = RequestHelper.getInstance();

        CustomTextView tvTitle = (CustomTextView) view.findViewById(R.id.subscription_title);
        String customerType = SessionManager.getInstance().getCustomerType(inflater.getContext());

        // Every customer type other than "PUC" gets the RP title.
        if (!customerType.equals("PUC")) {
            tvTitle.setLocalizedText(R.string.bmnp_title_RP);
        } else {
            tvTitle.setLocalizedText(R.string.bmnp_title_PRE);
        }

        //view references
        contentView = view.findViewById(R.id.sub_main_container);
        progressBar = (ProgressBar)view.findViewById(R.id.sub_progress_bar);
        UiUtils.tintProgressBar(progressBar);

        //MSISDN input
        msisdnInput = (CustomEditText) view.findViewById(R.id.sub_phone_number_edit_text);
        msisdnInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //only activate the "forward" button when there is something
                //entered, don't validate though.
                submitButton.getBtn().setEnabled(!TextUtils.isEmpty(editable));
            }
        });

        //init the model for carrying data
        mnpData = new MnpData();

        //create provider adapter and load into provider spinner
        providerAdapter = new ProviderAdapter(getContext());
        providerSpinner = (Spinner) view.findViewById(R.id.sub_provider);

        providerSpinner.setAdapter(providerAdapter);
        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps its own copy of the selected position so it can render the
                // selection.
                providerAdapter.setSelectedPosition(position);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //set up next button
        submitButton = (CustomProgressButton) view.findViewById(R.id.sub_btn_submit_mnp);
        // The click listener goes on the inner button from getBtn, the same one the text watcher
        // enables.
        submitButton.getBtn().setOnClickListener(this);

        //load providers from backend
        loadProviders(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        resetToolbar();
        updateTitle(null);
        setBlocked(true);
    }
}
