/*
 * Starts a replacement SIM order: it takes the first available card from the session's
 * ReplacementSim, shows its price and an image, and for payment types other than "PUC" loads the
 * account balance to decide whether ordering is allowed. The balance callback compares the balance
 * total with basic plus shipping fee and switches the warning view, the ok view and the order
 * button to match. The order button passes the card, the radio state as "simState" and the action
 * type to ConfirmSimRepCardFragment. A 401 on the balance request refreshes the login, and
 * retryBalanceRequest reloads the balance with backoff.
 */
package de.elralia.android.ui.fragment.profile.forms;

import app.service.ElraliaApiService;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elralia.android.model.apimodel.BalanceData;
import de.elralia.android.model.apimodel.ReplacementSim;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.FormularFragment;
import de.elralia.android.ui.view.text.CustomRadiobutton;
import de.elralia.android.ui.view.text.CustomTextButton;
import de.elralia.android.ui.view.text.CustomTextView;

import app.shared.core.support.managers.SessionManager;
import app.shared.core.support.managers.LocalizedStringProvider;
import app.shared.core.support.managers.AuthManager;
import app.shared.core.support.managers.RequestHelper;
import app.shared.core.support.managers.ApiCallback;
import de.elralia.android.model.singleton.DialogManager;
import app.shared.core.support.utils.BitmapUtils;
import app.shared.core.support.utils.ErrorMessages;
import app.shared.core.support.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * Fragment for the order card process in the replacement card process.
 */
public class OrderSimRepCardFragment extends FormularFragment implements ApiCallback.ErrorListener {

    public View contentView;
    public ProgressBar progressBar;

    /**
     * Its checked state is sent to the confirm screen as "simState".
     */
    public CustomRadiobutton simStateRadio;

    public CustomTextButton orderButton;

    /**
     * updateBalanceVisibility makes either the prepaid notice or the "PUC" notice visible,
     * depending on the payment type.
     */
    public View prepaidNoticeView;
    public View pucNoticeView;
    public View balanceWarningView;

    public CustomTextView totalBalanceText;
    public View balanceOkView;

    public RequestHelper requestHelper;

    /**
     * Card shown and ordered; its fees feed the price text and the balance check.
     */
    public ReplacementSim.ReplacementSimCard selectedSimCard;

    //region ### lifecycle ###
    @SuppressWarnings({"unused", "RedundantSuppression"})
    @Keep
    public static OrderSimRepCardFragment newInstance(Bundle bundle) {
        OrderSimRepCardFragment fragment = new OrderSimRepCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            setActionType(getArguments().getInt("SUB_CONTENT"));
        }
        requestHelper = RequestHelper.getInstance();

        View view = inflater.inflate(2131558536, container, false);

        SessionManager session = SessionManager.getInstance();
        // Requires a ReplacementSim in the session with at least one available card; index 0 is
        // always taken and no other card can be chosen here.
        selectedSimCard = session.getReplacementSim().getAvailableSimCards().get(0);

        progressBar = view.findViewById(2131362268);
        UiUtils.styleProgressBar(progressBar);
        contentView = view.findViewById(2131362317);

        simStateRadio = view.findViewById(2131362807);

        prepaidNoticeView = view.findViewById(2131362811);
        pucNoticeView = view.findViewById(2131362810);
        balanceWarningView = view.findViewById(2131362812);
        totalBalanceText = view.findViewById(2131361917);

        orderButton = view.findViewById(2131362318);
        // The order button is enabled or disabled later by the balance result; with a "PUC"
        // payment type no balance is loaded and the button keeps its layout state.
        if (orderButton != null) {
            orderButton.setOnClickListener(this::onOrderClicked);
        }

        balanceOkView = view.findViewById(2131362206);

        CustomTextButton closeButton = view.findViewById(2131362743);
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClicked);
        }

        CustomTextView repPriceText = view.findViewById(2131362813);
        if (repPriceText != null) {
            String priceTitle = getString(2131887081);

            // Placeholders are replaced after localization, so the localized text must contain
            // "{AMOUNT}" and "{SHIPPING}" to show the basic and shipping fees.
            priceTitle = LocalizedStringProvider.getInstance().localize(priceTitle);
            priceTitle = priceTitle
                    .replace("{AMOUNT}", UiUtils.formatPrice(selectedSimCard.getBasicFee(), true))
                    .replace("{SHIPPING}", UiUtils.formatPrice(selectedSimCard.getShippingFee(), true));

            repPriceText.setDisplayText(priceTitle);
        }

        ImageView brandImage = view.findViewById(2131362806);
        if (brandImage != null) {
            try {
                final String fileName = "simcard.jpg";
                // The image is cached as "simcard.jpg" in the cache directory: the first run
                // downloads it from a localized URL, later runs decode the file.
                File imageFile = new File(getContext().getCacheDir(), fileName);

                if (!imageFile.exists()) {
                    String bannerUrl = LocalizedStringProvider.getInstance().localize(getString(2131887083));
                    BitmapCallback callback = new BitmapCallback(brandImage);
                    // BitmapCallback holds only a weak reference to the ImageView, so a download
                    // that finishes after the view is gone changes nothing.
                    UiUtils.downloadImage(getContext(), fileName, null, bannerUrl, callback);
                } else {
                    FileInputStream input = new FileInputStream(imageFile);
                    brandImage.setImageBitmap(BitmapUtils.decodeStream(getContext(), input));

                }
            } catch (IOException ioex) {
                m.a.a.c("error loading brand image from assets");
            }
        }

        final TextView summaryText = view.findViewById(2131362805);
        if (summaryText != null) {
            // LinkMovementMethod makes links inside the summary text respond to taps.
            summaryText.setMovementMethod(new LinkMovementMethod());
        }

        // Runs after all views are found, because it writes to the notice views and may switch to
        // the loading state.
        updateBalanceVisibility();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToolbar();
        updateTitle(null);
    }
    //endregion

    //region ### navigation ###
    private void onOrderClicked(View v) {
        Bundle profileData = new Bundle();
        // These keys are the ones ConfirmSimRepCardFragment reads from its arguments.
        profileData.putBoolean("simState", simStateRadio.isChecked());
        profileData.putParcelable("simCard", selectedSimCard);
        profileData.putInt("SUB_CONTENT", getActionType());
        NavigationManager.INSTANCE.openFragment(getActivity(), ConfirmSimRepCardFragment.class, profileData, -1);
    }

    private void onCloseClicked(View v) {
        NavigationManager.INSTANCE.popBackStack(getActivity(), -1, false);
    }

    @Override
    public boolean navigateWithTracking(DialogManager.OnDialogButtonClickListener listener, TrackingState state) {
        // Blocks the fragment and forwards a null listener to the base version, as the confirm
        // screen does.
        setBlocked(true);
        return super.navigateWithTracking(null, state);
    }
    //endregion

    //region ### load balance ###
    @NonNull
    public final ApiCallback<Result<BalanceData>> createBalanceCallback(final String tag) {
        return new ApiCallback<Result<BalanceData>>(getContext(), tag, this) {

            @Override
            public void onNext(Result<BalanceData> balanceDataResult) {
                super.onNext(balanceDataResult);

                if (balanceDataResult == null || balanceDataResult.response() == null) {
                    return;
                }

                int statusCode = balanceDataResult.response().code();
                // Any code below 400 counts as success; codes from 400 go to onRequestError with
                // the parsed details.
                if (statusCode < 400) {
                    setFragmentLoading(OrderSimRepCardFragment.this, false);

                    BalanceData detail = balanceDataResult.response().body();

                    // A balance equal to the price counts as enough; for example a total of 1400
                    // against basic 1000 plus shipping 500 shows the warning, hides the ok view
                    // and disables the order button.
                    int cardPrice = getSelectedSimCard(OrderSimRepCardFragment.this).getBasicFee()
                            + getSelectedSimCard(OrderSimRepCardFragment.this).getShippingFee();
                    boolean isSufficeintBalance = (detail.getTotal() >= cardPrice);

                    getBalanceWarningView(OrderSimRepCardFragment.this).setVisibility(isSufficeintBalance ? View.GONE : View.VISIBLE);
                    getOrderButton(OrderSimRepCardFragment.this).setEnabled(isSufficeintBalance);

                    getBalanceOkView(OrderSimRepCardFragment.this).setVisibility(isSufficeintBalance ? View.VISIBLE : View.GONE);

                    String balanceText = OrderSimRepCardFragment.this.getString(2131887044);
                    balanceText = LocalizedStringProvider.getInstance().localize(balanceText);
                    // The localized label, the formatted total and a euro sign are joined with
                    // spaces.
                    balanceText += " " + UiUtils.formatPrice(detail.getTotal(), true) + " €";

                    getTotalBalanceText(OrderSimRepCardFragment.this).setDisplayText(balanceText);

                } else {
                    OrderSimRepCardFragment.this.onRequestError(getCallbackContext(), statusCode, ErrorMessages.getRequestData(balanceDataResult), "SUB_BALANCE_DATA_GET");
                }
            }
        };
    }

    public final void loadBalance(boolean backOff) {
        SessionManager session = SessionManager.getInstance();
        String token = session.getToken(getContext());
        AuthManager authManager = AuthManager.getInstance();

        // A request is sent only when AuthManager reports a login; onRequestStart on the base
        // fragment runs first.
        if (authManager.isLoggedIn(getContext())) {
            onRequestStart();

            String tag = requestHelper.createTag(this, "SUB_BALANCE_DATA_GET");
            ApiCallback<Result<BalanceData>> callback = createBalanceCallback(tag);
            Observable<Result<BalanceData>> observable = ElraliaApiService.getInstance().getBalance(token, null);
            requestHelper.execute(observable, callback, backOff);
        }
    }
    //endregion

    public final void updateBalanceVisibility() {
        SessionManager session = SessionManager.getInstance();
        // The constant is compared first, so a null payment type counts as non-"PUC".
        boolean isPUCPayment = "PUC".equals(session.getPaymentType(getContext()));
        if (!isPUCPayment) {
            prepaidNoticeView.setVisibility(View.VISIBLE);

            // Loading stays on until the balance callback or onRequestError clears it.
            setLoading(true);

            loadBalance(false);
        } else {
            pucNoticeView.setVisibility(View.VISIBLE);
        }
    }

    public final void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        contentView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    //region ### error handling ###
    @Override
    public void onRequestError(Context context, int statusCode, RequestData details, String tag) {
        // On 401 the login is refreshed and the request retried. Other codes end the loading state
        // so the content is shown again.
        if (statusCode == 401) {

            // On 401 the balance is reloaded with backoff after the login refresh.
            Runnable runnable = () -> retryBalanceRequest(tag);
            AuthManager authManager = AuthManager.getInstance();
            authManager.refreshLogin(getContext(), runnable);
        } else {
            // Other codes only end loading, so the content appears again without an error message
            // and the order button keeps its current state.
            setLoading(false);
        }
    }

    /**
     * "SUB_BALANCE_DATA_GET" is the only tag handled; any other tag is ignored.
     */
    private void retryBalanceRequest(String tag) {
        switch (tag) {
            case "SUB_BALANCE_DATA_GET":
                loadBalance(true);
                break;
        }
    }
    //endregion

    //region ### utils ###
    public static void setFragmentLoading(OrderSimRepCardFragment _this, boolean isLoading) {
        _this.setLoading(isLoading);
    }

    public static View getBalanceWarningView(OrderSimRepCardFragment _this) {
        return _this.balanceWarningView;
    }

    public static View getBalanceOkView(OrderSimRepCardFragment _this) {
        return _this.balanceOkView;
    }

    public static CustomTextButton getOrderButton(OrderSimRepCardFragment _this) {
        return _this.orderButton;
    }

    public static CustomTextView getTotalBalanceText(OrderSimRepCardFragment _this) {
        return _this.totalBalanceText;
    }

    public static ReplacementSim.ReplacementSimCard getSelectedSimCard(OrderSimRepCardFragment _this) {
        return _this.selectedSimCard;
    }

    /**
     * Receives the downloaded image and sets it on the ImageView if that view still exists.
     */
    public static final class BitmapCallback implements UiUtils.ImageCallback {
        public WeakReference<ImageView> viewRef;

        public BitmapCallback(ImageView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onImageLoaded(@Nullable Bitmap bitmap) {
            ImageView view = viewRef.get();
            // The bitmap is set only when both the view and the bitmap are non-null.
            if (view != null && bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onImageFailed() {
        }
    }
    //endregion
}
