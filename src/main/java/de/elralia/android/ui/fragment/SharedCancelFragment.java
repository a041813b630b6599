/*
 * Handles the response side of a contract cancellation. The subscriber from
 * getCancellationSubscriber receives the cancellation response, and on a 2xx status it deletes a
 * stored tariff response and fetches the tariff summary. That summary's subscriber then opens the
 * AdvancedBasicFeeConfirm screen with mCancelData. Error statuses clear the sending state and go
 * to handleErrorInRequest with a subscription key. showSending dims the form and toggles the
 * confirm button spinner, so mConfirmButton must be set before a request is answered. The
 * cancellation request itself is not built here; only its subscriber is.
 */
package de.elralia.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.CancelData;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.singleton.ApiManager;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.RequestUtils;
import de.elralia.android.ui.view.text.CustomProgressButton;

import retrofit2.adapter.rxjava.Result;

public abstract class SharedCancelFragment extends FormularFragment implements ApiSubscriber.Listener {

    protected CustomProgressButton mConfirmButton;
    protected View mSending;

    protected boolean mAdConsent = false;
    protected boolean mPassData = false;

    /**
     * Compared against "pre" in showCancellationSuccess; any other value, including null, takes
     * the post-paid branch.
     */
    protected String mBillingMode;
    protected boolean mBlacklisted = false;
    /**
     * Set to true once onCancellationFinished runs; nothing shown here resets it.
     */
    protected boolean mDone;
    /**
     * Passed to the confirmation screen under the "CancelData" key.
     */
    protected CancelData mCancelData;

    /**
     * Builds the subscriber for the cancellation response, registered under key with this fragment
     * as listener. When tariffEnpoint is non-empty, its stored response is deleted after a
     * successful cancellation.
     */
    @NonNull
    protected ApiSubscriber<Result<ContractSimData>> getCancellationSubscriber(final String key,
                                                                             final String tariffEnpoint) {
        return new ApiSubscriber<Result<ContractSimData>>(getContext(), key, this) {
            @Override
            public void onNext(Result<ContractSimData> stringResult) {
                super.onNext(stringResult);
                // A null result or missing response is ignored, so neither the summary fetch nor
                // error handling runs.
                if (stringResult != null && stringResult.response() != null) {
                    int statusCode = stringResult.response().code();
                    switch (statusCode) {
                        case 200:
                        case 201:
                        case 204:
                            Context context = getContext();
                            if (!TextUtils.isEmpty(tariffEnpoint)) {
                                RequestUtils.deleteResponse(context, tariffEnpoint);
                            }
                            // The summary is fetched without the loading indicator, and the
                            // sending state is not cleared on this path.
                            getTariffSummary(context, false);
                            break;
                        default:
                            // The error path clears the sending state before reporting, using
                            // "SUB_CONTRACT_DATA_GET" as the subscription key.
                            showSending(false);

                            handleErrorInRequest(getContext(), statusCode, GsonUtils.parseErrorBody(stringResult), "SUB_CONTRACT_DATA_GET");
                            break;
                    }
                }
            }
        };
    }

    /**
     * Marks the flow done and leaves the screen: it goes to the fragment named by the BACK_TARGET
     * argument when one is present, or else presses back. getArguments() must be non-null. It is
     * only called from the summary subscriber, when no response arrived.
     */
    protected void onCancellationFinished() {
        mDone = true;

        if (!TextUtils.isEmpty(getArguments().getString("BACK_TARGET"))) {
            ElraliaFragmentManager.getInstance().attachFragment((AppCompatActivity) getActivity(), getArguments().getString("BACK_TARGET"));
        } else {
            getActivity().onBackPressed();
        }

        showSending(false);
    }

    /**
     * Fetches the tariff summary for the user's msisdn. The key is generated from a new Object, so
     * each call passes its own owner for the key.
     */
    private void getTariffSummary(Context context, boolean showIndicator) {
        ApiManager api = ApiManager.getInstance();
        String msisdn = UserDataManager.getInstance().getMsisdn(context);
        ApiSubscriber<Result<RequestData>> subscriber = getTariffSummarySubscriber(context,
                api.generateUniqueKey(new Object(), "SUB_TARIFF_SUMMARY_GET"));
        api.enqueue(ObservableBuilder.getInstance().getTariffSummary(msisdn, null), subscriber, showIndicator);
    }

    @NonNull
    private ApiSubscriber<Result<RequestData>> getTariffSummarySubscriber(
            final Context context, final String key) {
        // No listener is passed here, unlike the cancellation subscriber.
        return new ApiSubscriber<Result<RequestData>>(context, key, null) {
            @Override
            public void onNext(Result<RequestData> stringResult) {
                super.onNext(stringResult);

                if (stringResult != null && stringResult.response() != null) {
                    int statusCode = stringResult.response().code();
                    switch (statusCode) {
                        case 200:
                        case 201:
                        case 204:
                            // A successful summary opens the confirmation screen rather than
                            // calling onCancellationFinished.
                            showCancellationSuccess();
                            break;
                        default:
                            handleErrorInRequest(getContext(), statusCode, GsonUtils.parseErrorBody(stringResult), "SUB_TARIFF_SUMMARY_GET");
                            break;
                    }
                } else {
                    // Reached when the result or its response is null; the flow still ends and
                    // leaves the screen.
                    onCancellationFinished();
                }
            }
        };
    }

    /**
     * Both branches add the same AdvancedBasicFeeConfirm fragment with the same arguments; only
     * the "from" value differs, chosen by mBillingMode.
     */
    private void showCancellationSuccess() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("CancelData", mCancelData);
        if ("pre".equals(mBillingMode)) {
            bundle.putString("from", "cancel_billing_mode_pre");
            ElraliaFragmentManager.getInstance().addFragment(activity, "AdvancedBasicFeeConfirm", 81,
                    R.id.content, 3, true, bundle);
        } else {
            bundle.putString("from", "cancel_billing_mode_post");
            ElraliaFragmentManager.getInstance().addFragment(activity, "AdvancedBasicFeeConfirm", 81,
                    R.id.content, 3, true, bundle);
        }
    }


    /**
     * Dims mSending to 20% opacity while sending and restores full opacity afterwards. mSending
     * may be null, but mConfirmButton must not be.
     */
    public void showSending(final boolean show) {
        if (null != mSending) {
            mSending.setAlpha(show ? 0.2f : 1.0f);
        }

        if (show) {
            mConfirmButton.showSpinner();
        } else {
            mConfirmButton.hideSpinner();
        }
    }
}
