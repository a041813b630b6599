/*
 * Shared base for tariff screens that change tariffs, book tariff options and open renewal pages.
 * The handle* methods show a confirmation dialog through ContractActionHelper, and its submit
 * callback calls changeTariff or bookTariffOption. These enqueue the request on mManager with a
 * subscriber that dismisses the dialog, tracks the outcome and deletes the stored tariff detail
 * response on success. The subscriber then either presses back or calls loadData, depending on
 * mCloseFragment. Errors go to handleErrorInRequest, which each subclass must implement. mManager
 * is only assigned in onCreateView, so requests depend on that having run first.
 */
package de.elralia.android.ui.fragment.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.Callout;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.singleton.ApiManager;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.AppRatingManager;
import de.elralia.android.model.singleton.ContractActionHelper;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.RequestUtils;
import de.elralia.android.ui.fragment.CoordinatorFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public abstract class BaseTariffFragment extends CoordinatorFragment implements ApiSubscriber.Listener {
    protected ApiManager mManager;

    /**
     * When true, a successful change or booking leaves the screen with a back press instead of
     * reloading data.
     */
    protected boolean mCloseFragment = false;

    /**
     * Returns null, so a subclass that shows a layout must return its own view; this method only
     * assigns mManager.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mManager = ApiManager.getInstance();
        return null;
    }

    /**
     * Opens the renewal page for the contract id in GenericWebviewFragment. The URL is stored
     * under "WebViewUrl" in the params from getRenewalParams, or in a new Bundle when that returns
     * null.
     */
    protected void handleTariffRenewal(String id) {
        String url = ContractActionHelper.getRenewalUrl(getContext(), id, false);
        Bundle options = ContractActionHelper.getRenewalParams(getContext());
        if (options == null) {
            options = new Bundle();
        }
        options.putString("WebViewUrl", url);
        ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) getActivity(), "GenericWebviewFragment", 72,
                R.id.content, 1, true, options);
    }

    /**
     * Same as handleTariffRenewal, except the renewal URL is requested with the hardware flag set
     * to true.
     */
    protected void handleTariffRenewalWithHardware(String id) {
        String url = ContractActionHelper.getRenewalUrl(getContext(), id, true);
        Bundle options = ContractActionHelper.getRenewalParams(getContext());
        if (options == null) {
            options = new Bundle();
        }
        options.putString("WebViewUrl", url);
        ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) getActivity(), "GenericWebviewFragment", 72,
                R.id.content, 1, true, options);
    }

    /**
     * Sends the tariff change for the current msisdn. The promo ids of up to three callouts are
     * merged in a HashSet, so duplicates are sent once and null callouts or null id lists are
     * skipped. For example, promo1 [A, B] and promo2 [B, C] give three ids, A, B and C, in set
     * order rather than callout order.
     */
    protected void changeTariff(@Nullable final Dialog dialog, @NonNull final String tariffId, @Nullable final Callout promo1,
                                @Nullable final Callout promo2, @Nullable final Callout promo3) {
        // Track change tariff
        TrackingManager.getInstance(getContext()).track(TrackingState.tariffChangeOverlayConfirm);

        String msisdn = UserDataManager.getInstance().getMsisdn(getContext());
        ObservableBuilder builder = ObservableBuilder.getInstance();
        // This is the detail endpoint of the target tariff; its stored response is deleted after a
        // successful change.
        String endPoint = builder.getTariffDetailEndpoint(msisdn, tariffId);

        Set<String> promoIds = new HashSet<>();
        if (promo1 != null && promo1.getMatchingContextPromoIds() != null) {
            promoIds.addAll(promo1.getMatchingContextPromoIds());
        }

        if (promo2 != null && promo2.getMatchingContextPromoIds() != null) {
            promoIds.addAll(promo2.getMatchingContextPromoIds());
        }

        if (promo3 != null && promo3.getMatchingContextPromoIds() != null) {
            promoIds.addAll(promo3.getMatchingContextPromoIds());
        }

        List<String> promoIdList = new ArrayList<>(promoIds);
        Observable<Result<RequestData>> requestObservable = builder.changeTariff(msisdn, tariffId, promoIdList);

        ApiSubscriber<Result<RequestData>> subscriber = getChangeTariffSubscriber(dialog, endPoint);
        // Enqueued without the loading indicator; the dialog stays open until the subscriber
        // receives a response.
        mManager.enqueue(requestObservable, subscriber, false);
    }


    /**
     * Keyed by this fragment and "SUB_TARIFF_CHANGE". The dialog is dismissed on every response,
     * before the status is checked, and a null result or response does nothing further.
     */
    private ApiSubscriber<Result<RequestData>> getChangeTariffSubscriber(final Dialog dialog, final String endPoint) {
        String subscriberKey = mManager.generateUniqueKey(this, "SUB_TARIFF_CHANGE");
        return new ApiSubscriber<Result<RequestData>>(getContext(), subscriberKey, this) {
            @Override
            public void onNext(Result<RequestData> requestDataResult) {
                super.onNext(requestDataResult);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (requestDataResult != null && requestDataResult.response() != null) {
                    final int statusCode = requestDataResult.response().code();
                    switch (statusCode) {
                        case 200:
                        case 201:
                        case 204:
                            // continue after a short delay (300 ms)
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                // Post-paid users are sent back and shown AdvancedBasicFeeConfirm
                                // with "from" set to "change". This branch skips the success
                                // tracking, endpoint deletion, snackbar and rating check of the
                                // other branch.
                                String billingMode = UserDataManager.getInstance().getBillingMode();
                                if ("post".equals(billingMode)) {
                                    // The back press only runs while the fragment is attached, but
                                    // the confirmation fragment is added in either case.
                                    if (getActivity() != null && isAdded()) {
                                        getActivity().onBackPressed();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", "change");
                                    ElraliaFragmentManager.getInstance().addFragment((AppCompatActivity) getActivity(),
                                            "AdvancedBasicFeeConfirm", 81, R.id.content, 3, true, bundle);
                                } else {
                                    // Any other billing mode, including null, gets the success
                                    // snackbar and rating check here, and leaves the screen only
                                    // if mCloseFragment is set.
                                    TrackingManager.getInstance(getContext()).track(TrackingState.tariffChangeSuccess);
                                    RequestUtils.deleteResponse(getContext(), endPoint);

                                    String key = getContext().getString(R.string.tariff_detail_dialog_change_response);
                                    String text = WordingManager.getInstance().lookup(key);
                                    showSnackbar(text, null);

                                    AppRatingManager.getInstance().shouldShowDialog(getActivity());
                                    if (mCloseFragment &&
                                            getActivity() != null && isAdded()) {
                                        getActivity().onBackPressed();
                                    }
                                }
                                // Runs after either branch, so a post-paid change still reloads
                                // data when mCloseFragment is false.
                                if (!mCloseFragment) {
                                    loadData();
                                }
                            }, 300);
                            break;
                        default:
                            // Failed statuses are tracked, then reported with the
                            // "SUB_TARIFF_CHANGE" key.
                            TrackingManager.getInstance(getContext()).track(TrackingState.tariffChangeError);
                            handleErrorInRequest(getContext(), statusCode, GsonUtils.parseErrorBody(requestDataResult), "SUB_TARIFF_CHANGE");
                            break;
                    }
                }
            }
        };
    }

    /**
     * Method for the loading of the data
     */
    protected abstract void loadData();

    /**
     * The current tariff, passed together with the selected tariff to the change dialog.
     */
    protected abstract TariffItemData getCurrentTariff();

    /**
     * May return null; handleTariffOptionBook then shows no dialog.
     */
    @Nullable
    protected abstract TariffItemData getTariffOption(@NonNull String tariffId);

    /**
     * Resolves the target tariff id for the change dialog.
     */
    protected abstract TariffItemData getSelectedTariff(String tariffId);

    /**
     * Tracks that the change overlay opened, then shows the change dialog. Submitting starts
     * changeTariff only for a non-empty tariffId, and any button other than dialog_btn_second is
     * tracked as a cancel.
     */
    protected void handleTariffChange(@NonNull final String tariffId, @Nullable final Callout promo1,
                                      @Nullable final Callout promo2, @Nullable final Callout promo3) {
        TrackingManager.getInstance(getContext()).track(TrackingState.tariffChangeOverlay);
        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onInputSubmit(Activity parent, Dialog dialog, String inputText) {
                if (!TextUtils.isEmpty(tariffId)) {
                    changeTariff(dialog, tariffId, promo1, promo2, promo3);
                }
            }

            @Override
            public void onButtonClick(Activity parent, String text, View viewClicked) {
                if (viewClicked.getId() != R.id.dialog_btn_second) {
                    TrackingManager.getInstance(getContext()).track(TrackingState.tariffChangeOverlayCancel);
                }
            }
        };
        ContractActionHelper.showTariffChangeDialog(getActivity(), getCurrentTariff(), getSelectedTariff(tariffId), listener);
    }


    /**
     * Declared abstract again, so each subclass must handle failed statuses for the
     * "SUB_TARIFF_CHANGE" and "SUB_TARIFF_OPTION_DETAIL_BOOK" keys.
     */
    @Override
    public abstract void handleErrorInRequest(Context context, int errorCode, RequestData requestData, String subKey);


    /**
     * Shows the booking dialog for the option id; its submit calls bookTariffOption, and other
     * buttons do nothing.
     */
    protected void handleTariffOptionBook(String id) {
        DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onInputSubmit(Activity parent, Dialog dialog, String inputText) {
                bookTariffOption(dialog, id);
            }

            @Override
            public void onButtonClick(Activity parent, String text, View viewClicked) {
            }
        };
        TariffItemData option = getTariffOption(id);
        if (option != null) {
            ContractActionHelper.showTariffOptionBookDialog(getContext(), option, listener);
        }
    }

    protected void bookTariffOption(Dialog dialog, String id) {
        // Track tariff option purchase
        TrackingManager.getInstance(getContext()).track(TrackingState.tariffOptionBuy);

        String msisdn = UserDataManager.getInstance().getMsisdn(getContext());
        ObservableBuilder builder = ObservableBuilder.getInstance();


        // The option id is passed as the tariff id, so the option's detail endpoint is the stored
        // response that gets deleted after booking.
        String endPoint = builder.getTariffDetailEndpoint(msisdn, id);
        Observable<Result<RequestData>> requestObservable = builder.bookTariffOption(msisdn, id);

        ApiSubscriber<Result<RequestData>> subscriber = getBookTariffOptionSubscriber(dialog, endPoint);
        // Enqueued without the loading indicator.
        mManager.enqueue(requestObservable, subscriber, false);
    }


    /**
     * Keyed by this fragment and "SUB_TARIFF_OPTION_DETAIL_BOOK". Like the change subscriber, it
     * dismisses the dialog on every response.
     */
    private ApiSubscriber<Result<RequestData>> getBookTariffOptionSubscriber(final Dialog dialog, final String endPoint) {
        String subscriberKey = mManager.generateUniqueKey(this, "SUB_TARIFF_OPTION_DETAIL_BOOK");
        return new ApiSubscriber<Result<RequestData>>(getContext(), subscriberKey, this) {
            @Override
            public void onNext(Result<RequestData> requestDataResult) {
                super.onNext(requestDataResult);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (requestDataResult != null && requestDataResult.response() != null) {
                    switch (requestDataResult.response().code()) {
                        // Unlike a tariff change, success is handled at once, with no delay and no
                        // split by billing mode.
                        case 200:
                        case 201:
                        case 204:
                            TrackingManager.getInstance(getContext()).track(TrackingState.messageBookTariffOptionSuccess);
                            RequestUtils.deleteResponse(getContext(), endPoint);

                            String key = getString(R.string.tariffoption_detail_book_dialog_response);
                            String text = WordingManager.getInstance().lookup(key);
                            showSnackbar(text, null);

                            AppRatingManager.getInstance().shouldShowDialog(getActivity());
                            // Here loadData runs whenever the back press is not taken, including
                            // when mCloseFragment is set but the fragment is no longer attached.
                            if (mCloseFragment &&
                                    getActivity() != null && isAdded()) {
                                getActivity().onBackPressed();
                            } else {
                                loadData();
                            }
                            break;

                        default:
                            handleErrorInRequest(getContext(), requestDataResult.response().code(),
                                    GsonUtils.parseErrorBody(requestDataResult), "SUB_TARIFF_OPTION_DETAIL_BOOK");
                            break;
                    }
                }
            }
        };
    }
}
