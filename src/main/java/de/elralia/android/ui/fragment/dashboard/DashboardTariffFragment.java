/*
 * Builds and maintains the dashboard's tariff screen: one RecyclerView list whose sections are
 * summary, tariff options, an optional filter row, tariffs and promotions, and each section is
 * rebuilt on its own when its network response arrives. Each load method registers a key in
 * requestStatus and starts a request through ElraliaApiService and RequestHelper. The matching
 * callback stores the body in a field and rebuilds its section in the items list, at an offset
 * computed from the sections above it. It marks the key complete only for non-cached responses.
 * Contract data chains into the tariffs request, tags and callouts shape rows built after they
 * arrive, and promotion counts are re-applied to tariff rows whenever sections change. A 401
 * refreshes the session and retries the same request by key, and scroll requests poll every 100 ms
 * until enough requests have finished.
 */
package de.elralia.android.ui.fragment.dashboard;

import app.service.ElraliaApiService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.Callout;
import de.elralia.android.model.apimodel.CalloutPromo;
import de.elralia.android.model.apimodel.CalloutTarget;
import de.elralia.android.model.apimodel.Callouts;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.HardwareRequirementsEnum;
import de.elralia.android.model.apimodel.ProductTargetData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.Tags;
import de.elralia.android.model.apimodel.TargetEntity;
import de.elralia.android.model.apimodel.TarifFilterEnum;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.apimodel.TariffItemStyle;
import de.elralia.android.model.apimodel.TariffsListData;
import de.elralia.android.model.apimodel.TariffsSummeryListData;
import de.elralia.android.model.singleton.NavigationManager;

import timber.log.Timber;

import shared.mobile.core.data.adapter.TariffListAdapter;
import shared.mobile.core.data.item.ButtonItem;
import shared.mobile.core.data.item.EmptyItem;
import shared.mobile.core.data.item.FooterItem;
import shared.mobile.core.data.item.ListItem;
import shared.mobile.core.data.item.PromoHeaderItem;
import shared.mobile.core.data.item.SectionTitleItem;
import shared.mobile.core.data.item.SummaryHeaderItem;
import shared.mobile.core.data.item.SummaryTariffItem;
import shared.mobile.core.data.item.TagHeaderItem;
import shared.mobile.core.data.item.TariffFilterItem;
import shared.mobile.core.data.item.TariffRowItem;
import shared.mobile.core.data.item.ViewTypedItem;
import shared.mobile.core.data.manager.ApiCallback;
import shared.mobile.core.data.manager.AuthManager;
import shared.mobile.core.data.manager.ContractIdStore;
import de.elralia.android.model.singleton.DialogManager;
import shared.mobile.core.data.manager.LocalizedStringProvider;
import shared.mobile.core.data.manager.SessionManager;
import shared.mobile.core.data.manager.TrackingManager;
import shared.mobile.core.data.util.ErrorDisplay;
import shared.mobile.core.data.util.UiUtils;
import shared.mobile.core.helper.view.state.ActivityViews;
import shared.mobile.core.ui.screen.TariffScreen;
import shared.mobile.core.ui.screen.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * The fragment is the swipe-refresh listener, the click listener for the section buttons, the
 * adapter's row listener and the TariffScreen implementation at once, and all list state is held
 * in the public fields below.
 */
public class DashboardTariffFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        TariffListAdapter.Listener, TariffScreen {

    /**
     * Inflated layout, passed together with recyclerView to setLoadingState by the load methods
     * and by checkLoginState.
     */
    public View rootView;
    /**
     * The adapter's list in display order. Each section method removes its own view type and
     * re-inserts at a computed index, so the order summary (0), options (1), filter (4), tariffs
     * (2), promotions (3) rests entirely on that index arithmetic.
     */
    public ArrayList<ListItem> items;
    public RecyclerView recyclerView;

    public Tags tags;
    /**
     * Last summary body; findFirstTariffItem searches it.
     */
    public List<TariffItemData> tariffSummaryList;
    /**
     * Null until the options response arrives; the summary button's visibility and enabled state
     * are derived from that null check.
     */
    public List<TariffItemData> tariffOptionList;
    /**
     * Tariffs currently shown; loadTariffs only requests while this is null, and findTariffById
     * iterates it, so it must be set before that lookup.
     */
    public List<TariffItemData> tariffList;
    /**
     * Filter row placed above the tariffs, replaced on every tariffs response and passed to each
     * tariff row when it is bound.
     */
    public TariffFilterItem tariffFilter;
    /**
     * Section lists as last built. Their sizes are the insert offsets for the sections below them,
     * so a section must be rebuilt before the index of any later section is computed from it.
     */
    public ArrayList<ListItem> summaryItems;
    public ArrayList<ListItem> tariffItems;
    public ArrayList<ListItem> tariffOptionItems;
    /**
     * Last promotions body. While set, rebuilding options or tariffs re-applies its counts instead
     * of only notifying the adapter; onRefresh clears it.
     */
    public TariffsListData promotionsData;
    /**
     * Starts as an empty subscription so onPause can unsubscribe even when no navigation
     * subscription was made.
     */
    public Subscription subscription = Subscriptions.empty();
    public Callouts callouts;
    /**
     * False processes only the first tag in the options section; true processes every tag. The two
     * option buttons in onClick flip it.
     */
    public boolean renewableOnly;
    public SwipeRefreshLayout refreshLayout;
    public View loadingView;
    /**
     * Request key mapped to completion: false when a request starts, true after a non-cached
     * success. scrollToSection counts its entries and true values to decide whether to wait.
     */
    public Map<String, Boolean> requestStatus;

    /**
     * List indexes where sections start, written as sections are built and read by the scroll and
     * click handlers. A value of 0 counts as not yet placed in scrollToSection.
     */
    public int tariffScrollPosition = 0;
    public int tariffOptionsScrollPosition = 0;
    public int promotionScrollPosition = 0;

    /**
     * Runs the delayed scroll retries; onDestroyView removes all of its pending callbacks.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());

    /**
     * A null bundle is replaced by an empty one, so instances made here always have arguments for
     * onCreateView to read.
     */
    @Keep
    public static DashboardTariffFragment newInstance(Bundle args) {
        DashboardTariffFragment fragment = new DashboardTariffFragment();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses the tariffs to show from the filter and passes them to addTariffSection. With
     * checkRenewable and a renewable filter, withHardware picks the list. With a non-renewable
     * filter, the hardware-free renewal list is tried first and the with-hardware list is used
     * only if it is empty. Example: zero hardware-free and three with-hardware tariffs shows the
     * three. Without checkRenewable the change list is used.
     */
    @Override
    public void loadTariffItems(boolean checkRenewable, boolean withHardware) {
        List<TariffItemData> tariffData = null;

        if (checkRenewable) {
            if (tariffFilter.isRenewable()) {
                tariffData = tariffFilter.getFilterData().getTariffListWithRenewableCondition(withHardware);
            } else {
                tariffData = tariffFilter.getFilterData().getTariffListWithRenewableCondition(false);
                if (tariffData.size() == 0) {
                    tariffData = tariffFilter.getFilterData().getTariffListWithRenewableCondition(true);
                }
            }
        } else {
            tariffData = tariffFilter.getFilterData().getTariffListWithChangeCondition();
        }

        addTariffSection(tariffData);
    }

    /**
     * Returns the first summary entry whose type is "tariff", in server order, or null when the
     * summary is not loaded or holds no such entry.
     */
    @Override
    public TariffItemData findFirstTariffItem() {
        TariffItemData tariffItem = null;

        if (tariffSummaryList != null) {
            for (int i = 0; i < tariffSummaryList.size(); i += 1) {
                TariffItemData data = tariffSummaryList.get(i);
                if (data.getType() != null && data.getType().equals("tariff")) {
                    tariffItem = data;
                    break;
                }
            }
        }

        return tariffItem;
    }

    /**
     * Linear search by id returning the first match or null; the loop dereferences tariffList, so
     * the tariffs response must have been handled first.
     */
    @Override
    public TariffItemData findTariffById(String tariffId) {
        TariffItemData tariffItem = null;

        for (TariffItemData data : tariffList) {
            if (data.getId() != null && data.getId().equals(tariffId)) {
                tariffItem = data;
                break;
            }
        }

        return tariffItem;
    }

    /**
     * Same search over tariffOptionList, which must already have been set by the options response.
     */
    @Nullable
    @Override
    public TariffItemData findTariffOptionById(@NonNull String tariffOptionId) {
        TariffItemData tariffItem = null;

        for (TariffItemData data : tariffOptionList) {
            if (data.getId() != null && data.getId().equals(tariffOptionId)) {
                tariffItem = data;
                break;
            }
        }

        return tariffItem;
    }

    /**
     * Dialog listener handed to the adapter. It reaches the fragment only through a WeakReference,
     * so it does not keep a released fragment reachable, and each callback does nothing once the
     * reference is cleared.
     */
    public static class RecyclerViewListener implements DialogManager.Listener {

        public WeakReference<DashboardTariffFragment> fragmentRef;

        public RecyclerViewListener(DashboardTariffFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Shows the login dialog with the fragment's context.
         */
        @Override
        public void onLoginRequired() {
            DashboardTariffFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showLoginDialog(fragment.getContext(), null);
            }
        }

        /**
         * Rebuilds the summary from the tariff list the summary callback saved in the session;
         * with nothing saved it requests the summary over the network.
         */
        @Override
        public void onCachedTariffs() {
            DashboardTariffFragment fragment = fragmentRef.get();
            if (fragment != null) {
                List<TariffItemData> tariffs = SessionManager.get().getCachedTariffs();
                if (tariffs != null) {
                    fragment.addSummarySection(tariffs);
                } else {
                    fragment.loadTariffSummary(false);
                }
            }
        }
    }

    /**
     * Starts every dashboard request with useCache false. Five register keys in requestStatus:
     * callouts, tags, summary, options and promotions. Contract data registers none, but for user
     * type "PUC" it leads to loadTariffs, which adds a sixth. Each section places itself from the
     * sections already present when its own response is handled.
     */
    @Override
    public void reloadAll() {
        loadCallouts(false);
        loadTags(false);
        loadTariffSummary(false);
        loadTariffOptions(false);
        loadContractData(false);
        loadPromotions(false);
    }

    /**
     * Requests the callouts used by applyCallouts when rows are built. The loading state is shown
     * first, but nothing is sent unless the user is logged in.
     */
    public final void loadCallouts(boolean useCache) {
        showLoadingState();

        String token = SessionManager.get().getToken(getContext());
        if (AuthManager.get().isLoggedIn(getContext())) {
            clearErrors();
            // Registered as pending before the request starts, so scrollToSection counts it as
            // outstanding.
            requestStatus.put("SUB_CALLOUTS_GET", false);

            // The tag from RequestHelper.createTag combines this fragment with the key; onStop
            // passes the same keys to RequestHelper.cancelAll.
            ApiCallback<Result<Callouts>> callback = createCalloutsCallback(RequestHelper.createTag(this, "SUB_CALLOUTS_GET"));
            Observable<Result<Callouts>> observable = ElraliaApiService.getInstance().getCallouts(token, callback);

            RequestHelper.execute(observable, callback, useCache);
        }
    }

    /**
     * Callback for callouts; only the field is updated, so rows already built keep the callouts
     * they were given.
     */
    @NonNull
    public ApiCallback<Result<Callouts>> createCalloutsCallback(String subscriptionKey) {
        return new ApiCallback<Result<Callouts>>(getContext(), subscriptionKey, this) {

            @Override
            public void onNext(Result<Callouts> calloutsResult) {
                super.onNext(calloutsResult);
                if (calloutsResult != null && calloutsResult.response() != null) {
                    int code = calloutsResult.response().code();

                    // Codes below 400 count as success here, whereas the section callbacks ask
                    // ErrorDisplay.isSuccess. A cached body is stored but leaves the key pending,
                    // so only a fresh response marks the request complete.
                    if (code < 400) {
                        callouts = calloutsResult.response().body();
                        if (!callouts.isCached()) {
                            resetState();
                            requestStatus.remove("SUB_CALLOUTS_GET");
                            requestStatus.put("SUB_CALLOUTS_GET", true);
                        }
                    } else {
                        // Every error code goes to onRequestError, which retries after a session
                        // refresh for 401 and shows the error otherwise.
                        DashboardTariffFragment.this.onRequestError(context(), code, null, "SUB_CALLOUTS_GET");
                    }
                }
            }
        };
    }

    /**
     * Requests the tags that group tariff and option rows under headlines; like callouts, they
     * only affect sections built after they arrive.
     */
    public final void loadTags(boolean useCache) {
        showLoadingState();
        if (AuthManager.get().isLoggedIn(getContext())) {
            clearErrors();
            requestStatus.put("SUB_TAGS_GET", false);

            ApiCallback<Result<Tags>> callback = createTagsCallback(RequestHelper.createTag(this, "SUB_TAGS_GET"));
            Observable<Result<Tags>> observable = ElraliaApiService.getInstance().getTags(callback);

            RequestHelper.execute(observable, callback, useCache);
        }
    }

    /**
     * Same flow as the callouts callback, storing the tags body.
     */
    @NonNull
    public ApiCallback<Result<Tags>> createTagsCallback(String subscriptionKey) {
        return new ApiCallback<Result<Tags>>(getContext(), subscriptionKey, this) {

            @Override
            public void onNext(Result<Tags> tagsResult) {
                super.onNext(tagsResult);
                if (tagsResult != null && tagsResult.response() != null) {
                    int code = tagsResult.response().code();
                    if (code < 400) {
                        tags = tagsResult.response().body();
                        if (!tags.isCached()) {
                            resetState();
                            requestStatus.remove("SUB_TAGS_GET");
                            requestStatus.put("SUB_TAGS_GET", true);
                        }
                    } else {
                        DashboardTariffFragment.this.onRequestError(context(), code, null, "SUB_TAGS_GET");
                    }
                }
            }
        };
    }

    /**
     * Requests the summary section; it also needs an attached activity.
     */
    public final void loadTariffSummary(boolean useCache) {
        setLoadingState(rootView, recyclerView, false);

        String token = SessionManager.get().getToken(getContext());
        if (AuthManager.get().isLoggedIn(getContext()) && getActivity() != null) {
            clearErrors();
            requestStatus.put("SUB_TARIFF_SUMMARY_GET", false);

            ApiCallback<Result<TariffsListData>> callback = createSummaryCallback(RequestHelper.createTag(this, "SUB_TARIFF_SUMMARY_GET"));
            Observable<Result<TariffsSummeryListData>> observable = ElraliaApiService.getInstance().getTariffSummary(token, callback);
            RequestHelper.execute(observable, callback, useCache);

        }
    }

    /**
     * Summary callback: on success it saves and shows the list; otherwise it routes a 401 to
     * onRequestError and anything else to checkLoginState.
     */
    @NonNull
    public final ApiCallback<Result<TariffsListData>> createSummaryCallback(String subscriptionKey) {
        return new ApiCallback<Result<TariffsListData>>(getContext(), subscriptionKey, this) {

            @Override
            public void onNext(Result<TariffsListData> tariffListResult) {
                super.onNext(tariffListResult);
                // The indicators are cleared before the result is checked, so they stop on success
                // and on every failure path.
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);

                Timber.d("getTariffSubscriptionSubscriber result: [%s]", tariffListResult);

                if (tariffListResult != null && tariffListResult.response() != null) {
                    int code = tariffListResult.response().code();

                    if (ErrorDisplay.isSuccess(code)) {
                        TariffsListData data = tariffListResult.response().body();
                        // Saved in the session so onCachedTariffs can rebuild the summary without
                        // a request.
                        SessionManager.get().saveTariffList(data.getTariffList());

                        tariffSummaryList = data.getTariffList();
                        addSummarySection(data.getTariffList());

                        // The section is shown for cached data too; only the completion flag waits
                        // for fresh data.
                        if (!data.isCached()) {
                            resetState();

                            requestStatus.remove("SUB_TARIFF_SUMMARY_GET");
                            requestStatus.put("SUB_TARIFF_SUMMARY_GET", true);
                        }
                    } else {
                        // Only 401 goes through onRequestError. Other codes and an empty result
                        // fall to checkLoginState, which may show the login dialog or the empty
                        // loading state.
                        if (code == 401) {
                            DashboardTariffFragment.this.onRequestError(context(), code, null, "SUB_TARIFF_SUMMARY_GET");
                        } else {
                            checkLoginState();
                        }
                    }
                } else {
                    checkLoginState();
                }
            }
        };
    }


    /**
     * Requests the bookable tariff options for section 1.
     */
    public final void loadTariffOptions(boolean useCache) {
        setLoadingState(rootView, recyclerView, false);

        String token = SessionManager.get().getToken(getContext());
        if (AuthManager.get().isLoggedIn(getContext()) && getActivity() != null) {
            clearErrors();
            requestStatus.put("SUB_TARIFF_OPTIONS_GET", false);

            ApiCallback<Result<TariffsListData>> callback = createTariffOptionsCallback(RequestHelper.createTag(this, "SUB_TARIFF_OPTIONS_GET"));
            Observable<Result<TariffsListData>> observable = ElraliaApiService.getInstance().getBookableTariffOptions(token, callback);

            RequestHelper.execute(observable, callback, useCache);
        }
    }

    /**
     * Options callback; the swipe spinner stops here, but the loading view is hidden only by the
     * summary path.
     */
    @NonNull
    public final ApiCallback<Result<TariffsListData>> createTariffOptionsCallback(String subscriptionKey) {
        return new ApiCallback<Result<TariffsListData>>(getContext(), subscriptionKey, this) {
            @Override
            public void onNext(
                    Result<TariffsListData> tariffListResult) {
                super.onNext(tariffListResult);

                Timber.d("getTariffOptionsSubscriber result: [%s]", tariffListResult);
                refreshLayout.setRefreshing(false);

                if (tariffListResult != null && tariffListResult.response() != null) {
                    int code = tariffListResult.response().code();

                    if (ErrorDisplay.isSuccess(code)) {
                        TariffsListData data = tariffListResult.response().body();
                        tariffOptionList = data.getTariffList();
                        addTariffOptionSection(tariffOptionList);

                        if (!data.isCached()) {
                            requestStatus.remove("SUB_TARIFF_OPTIONS_GET");
                            requestStatus.put("SUB_TARIFF_OPTIONS_GET", true);
                            resetState();
                        }
                    } else {
                        // Failure still updates the summary's options button, enabling it, before
                        // the error is routed.
                        updateTariffOptionsButton(true);
                        if (code == 401) {
                            DashboardTariffFragment.this.onRequestError(context(), code, null, "SUB_TARIFF_OPTIONS_GET");
                        } else {
                            checkLoginState();
                        }
                    }
                } else {
                    updateTariffOptionsButton(true);
                    checkLoginState();
                }
            }
        };
    }

    /**
     * Requests contract data, which has no requestStatus key and no loading state and also needs a
     * non-empty token.
     */
    public final void loadContractData(Boolean useCache) {
        String token = SessionManager.get().getToken(getContext());
        if (AuthManager.get().isLoggedIn(getContext()) && !TextUtils.isEmpty(token)) {
            ApiCallback<Result<ContractSimData>> callback = createContractCallback(RequestHelper.createTag(this, "SUB_CONTRACT_DATA_GET"));
            Observable<Result<ContractSimData>> observable = ElraliaApiService.getInstance().getContractData(token, callback);

            RequestHelper.execute(observable, callback, useCache);
        }
    }

    /**
     * Contract callback; success stores the data in the session and in ContractIdStore before any
     * tariffs request.
     */
    public final ApiCallback<Result<ContractSimData>> createContractCallback(String subscriptionKey) {
        return new ApiCallback<Result<ContractSimData>>(getContext(), subscriptionKey, this) {
            @Override
            public void onNext(Result<ContractSimData> contractDataResult) {
                super.onNext(contractDataResult);

                if (contractDataResult != null && contractDataResult.response() != null) {
                    int code = contractDataResult.response().code();

                    if (ErrorDisplay.isSuccess(code)) {
                        ContractSimData data = contractDataResult.response().body();
                        // Saved so showFilterTariffOptions can read the renewal fee through
                        // SessionManager.getContractData once tariffs arrive.
                        SessionManager.get().saveContractData(data);

                        ContractSimData contractData = contractDataResult.response().body();
                        String id = contractData.getContractId();
                        ContractIdStore.INSTANCE.setContractId(id);

                        // Only user type "PUC" requests the tariff list from here; other users
                        // reach no tariffs request through this path.
                        if (SessionManager.get().getUserType(context()).equals("PUC")) {
                            loadTariffs(false);
                        }
                    } else {
                        DashboardTariffFragment.this.onRequestError(context(), code, null, "SUB_CONTRACT_DATA_GET");
                    }

                }
            }
        };
    }

    /**
     * Requests tariffs only while tariffList is null, so after one success later calls, including
     * the one reached from reloadAll through contract data, skip the request. A failed response
     * leaves it null, so the retry after a 401 can still run.
     */
    public final void loadTariffs(boolean useCache) {
        setLoadingState(rootView, recyclerView, false);

        String token = SessionManager.get().getToken(getContext());
        if (AuthManager.get().isLoggedIn(getContext()) && getActivity() != null && tariffList == null) {
            clearErrors();
            requestStatus.put("SUB_TARIFFS_GET", false);

            ApiCallback<Result<TariffsListData>> callback = createTariffsCallback(RequestHelper.createTag(this, "SUB_TARIFFS_GET"));
            Observable<Result<TariffsListData>> observable = ElraliaApiService.getInstance().getTariffs(token, callback);

            RequestHelper.execute(observable, callback, useCache);
        }
    }

    /**
     * Tariffs callback; on success the list is stored before the filter and tariff rows are built
     * from it.
     */
    @NonNull
    public final ApiCallback<Result<TariffsListData>> createTariffsCallback(String subscriptionKey) {
        return new ApiCallback<Result<TariffsListData>>(getContext(), subscriptionKey, this) {
            @Override
            public void onNext(Result<TariffsListData> tariffListResult) {
                super.onNext(tariffListResult);

                Timber.d("getTargetTariffsSubscriber result: [%s]", tariffListResult);
                refreshLayout.setRefreshing(false);

                if (tariffListResult != null && tariffListResult.response() != null) {
                    int code = tariffListResult.response().code();

                    if (ErrorDisplay.isSuccess(code)) {
                        TariffsListData data = tariffListResult.response().body();
                        tariffList = data.getTariffList();
                        // Rebuilds the filter row and then the tariff rows from this body.
                        // Contract data saved earlier supplies the renewal fee; if it is absent,
                        // the filter is built without one.
                        showFilterTariffOptions(data, SessionManager.get().getContractData());

                        if (!data.isCached()) {
                            resetState();
                            requestStatus.remove("SUB_TARIFFS_GET");
                            requestStatus.put("SUB_TARIFFS_GET", true);
                        }
                    } else {
                        // refreshRows(true) tells each summary item that the tariff list failed to
                        // load.
                        refreshRows(true);
                        if (code == 401) {
                            DashboardTariffFragment.this.onRequestError(context(), code, null, "SUB_TARIFFS_GET");
                        } else {
                            checkLoginState();
                        }
                    }
                } else {
                    refreshRows(true);
                    checkLoginState();
                }
            }
        };
    }

    /**
     * Requests promotions, which go last in the list as section 3.
     */
    public final void loadPromotions(boolean useCache) {
        setLoadingState(rootView, recyclerView, false);

        String token = SessionManager.get().getToken(getContext());
        if (AuthManager.get().isLoggedIn(getContext()) && getActivity() != null) {
            clearErrors();
            requestStatus.put("SUB_PROMOTIONS_GET", false);

            ApiCallback<Result<TariffsListData>> callback = createPromotionsCallback(RequestHelper.createTag(this, "SUB_PROMOTIONS_GET"));
            Observable<Result<TariffsListData>> observable = ElraliaApiService.getInstance().getPromotions(token, callback);
            RequestHelper.execute(observable, callback, useCache);
        }
    }

    /**
     * Promotions callback; both success and failure insert a promotion section.
     */
    @NonNull
    public final ApiCallback<Result<TariffsListData>> createPromotionsCallback(String subscriptionKey) {
        return new ApiCallback<Result<TariffsListData>>(getContext(), subscriptionKey, this) {

            @Override
            public void onNext(Result<TariffsListData> promotionsListResult) {
                super.onNext(promotionsListResult);

                Timber.d("getPromotionSubscriber result: [%s]", promotionsListResult);
                refreshLayout.setRefreshing(false);

                if (promotionsListResult != null && promotionsListResult.response() != null) {
                    int code = promotionsListResult.response().code();
                    if (ErrorDisplay.isSuccess(code)) {
                        promotionsData = promotionsListResult.response().body();
                        addPromotionSection(promotionsData);
                        // After insertion, counts are recomputed on every tariff row in the list,
                        // including the promotion rows just added.
                        applyPromotionData(promotionsData);

                        if (!promotionsData.isCached()) {
                            resetState();
                            requestStatus.remove("SUB_PROMOTIONS_GET");
                            requestStatus.put("SUB_PROMOTIONS_GET", true);
                        }
                    } else {
                        // Failure still inserts a promotion section holding only the footer, and
                        // promotionScrollPosition is updated.
                        addPromotionSection(null);
                        if (code == 401) {
                            DashboardTariffFragment.this.onRequestError(context(), code, null, "SUB_PROMOTIONS_GET");
                        } else {
                            checkLoginState();
                        }
                    }
                } else {
                    addPromotionSection(null);
                    checkLoginState();
                }
            }
        };
    }

    /**
     * Scrolls to a named section once positions are known, retrying every 100 ms otherwise.
     * Nothing is tried until requestStatus has five keys. Then it keeps waiting while some request
     * is incomplete and any of the three positions is still 0. Example: six keys with four true
     * and promotionScrollPosition 0 retries, while six true scrolls even with a 0 position.
     * Unknown section names do nothing.
     */
    public void scrollToSection(@Nullable String section) {
        if (section != null) {
            String userType = SessionManager.get().getUserType(getActivity());
            // For user type "PUA" the tariff position is set to 1 on each call, so a 0 there never
            // holds up the wait.
            boolean isPUA = userType.equals("PUA");
            if (isPUA) {
                tariffScrollPosition = 1;
            }

            // Five is the number of keys reloadAll registers before contract data can add a sixth.
            if (requestStatus.size() >= 5) {
                int completedRequests = 0;
                for (Map.Entry<String, Boolean> entry : requestStatus.entrySet()) {
                    if (entry.getValue()) {
                        completedRequests += 1;
                    }
                }

                if (completedRequests != requestStatus.size() &&
                        (tariffScrollPosition == 0 ||
                        promotionScrollPosition == 0 ||
                        tariffOptionsScrollPosition == 0)) {

                    scrollHandler.postDelayed(() -> retryScrollWhenReady(section), 100);

                } else {
                    // Each branch scrolls the section start to the top with zero offset; only the
                    // tariff and options scrolls are tracked.
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (lm != null) {
                        switch (section) {
                            case "scrollTariff":
                                lm.scrollToPositionWithOffset(tariffScrollPosition, 0);
                                TrackingManager.get(getContext()).trackAction("tariff:extend contract:redirect");
                                break;

                            case "scrollOptions":
                                lm.scrollToPositionWithOffset(tariffOptionsScrollPosition, 0);
                                TrackingManager.get(getContext()).trackAction("tariff:book option");
                                break;

                            case "scrollPromotion":
                                lm.scrollToPositionWithOffset(promotionScrollPosition, 0);
                                break;
                        }
                    }
                }

            } else {     // not all requests have been started yet, try again shortly
                scrollHandler.postDelayed(() -> retryScrollAfterDelay(section), 100);
            }
        }
    }

    /**
     * Both retry helpers re-enter scrollToSection with the same section; each pending retry is a
     * message on scrollHandler.
     */
    private void retryScrollWhenReady(String section) {
        scrollToSection(section);
    }

    private void retryScrollAfterDelay(String section) {
        scrollToSection(section);
    }

    /**
     * Creates a new items list and the adapter over it, passing the weak dialog listener and this
     * fragment three more times. It must run before any section method, since they all index into
     * items.
     */
    public final void setupRecycler(RecyclerView recyclerView) {
        if (recyclerView != null) {
            items = new ArrayList<>();

            RecyclerViewListener dialogListener = new RecyclerViewListener(this);
            RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
            RecyclerView.Adapter adapter = new TariffListAdapter(getContext(), items, dialogListener, this, this, this);

            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Replaces the filter row. The old one is removed first so repeated responses do not stack
     * filters, and the new one goes directly after summary and options. Example: 5 summary items
     * and 4 option items place it at index 9. It is inserted only when there are renewable or
     * changeable tariffs, but the tariff section is rebuilt either way.
     */
    public final void showFilterTariffOptions(TariffsListData tariffData, ContractSimData contractData) {
        items.remove(tariffFilter);

        // View type 4 is never passed to removeSectionItems, which is why the filter is removed by
        // reference above.
        tariffFilter = new TariffFilterItem(4, TariffFilterItem.DEFAULT_FILTER);

        if (contractData != null) {
            tariffFilter.setEarlyRenewalFee(contractData.getEarlyContractRenewalFee());
        } else {
            Timber.w("showFilterTariffOptions: contractData is null");
        }
        tariffFilter.setTariffsData(tariffData);

        int tariffOptionsSize = 0;
        if (summaryItems != null) {
            tariffOptionsSize += summaryItems.size();
        }
        if (tariffOptionItems != null) {
            tariffOptionsSize += tariffOptionItems.size();
        }

        if (tariffFilter.hasRenewableTariffs() || tariffFilter.hasChangeableTariffs()) {
            items.add(tariffOptionsSize, tariffFilter);
        }

        // The presence of renewable tariffs chooses between the renewal and change lists; hardware
        // is off for this build.
        loadTariffItems(tariffFilter.hasRenewableTariffs(), false);
    }

    /**
     * Rebuilds the promotions section. Its index is computed before the old promotion items are
     * removed; those all sit after that index, so the removal does not shift it. Only promotions
     * with non-empty details produce rows, the header goes in before the first of them, and the
     * footer is always added. Example: three promotions, one with empty details, give header, two
     * rows and footer.
     */
    public final void addPromotionSection(TariffsListData data) {
        List<ListItem> promoItems = new ArrayList<>();

        // Promotions go after summary, options, the filter item when shown, and tariffs.
        // Example: 5 + 4 + 7 without a filter inserts at 16.
        int promotionSection = summaryItems != null ? summaryItems.size() : 0;
        if (tariffOptionItems != null) {
            promotionSection += tariffOptionItems.size();
        }
        if (tariffFilter != null && items.contains(tariffFilter)) {
            promotionSection += 1;
        }
        if (tariffItems != null) {
            promotionSection += tariffItems.size();
        }

        // Updated on every rebuild, even when only the footer follows.
        promotionScrollPosition = promotionSection;
        removeSectionItems(3);

        if (data != null && data.getTariffList() != null && data.getTariffList().size() > 0) {
            for (TariffItemData promoItem : data.getTariffList()) {
                if (!TextUtils.isEmpty(promoItem.getDetails())) {
                    if (promoItems.isEmpty()) {
                        LocalizedStringProvider localizedStrings = LocalizedStringProvider.get();

                        PromoHeaderItem item = new PromoHeaderItem(3);
                        String promoTitle = getString(R.string.promo_title);
                        item.setTitle(localizedStrings.localizeOrDefault(promoTitle, promoTitle));
                        String promoSubtitle = getString(R.string.promo_subtitle);
                        item.setSubtitle(localizedStrings.localizeOrDefault(promoSubtitle, promoSubtitle));
                        item.setSectionKey("promotion");
                        promoItems.add(item);
                    }
                    TariffRowItem row = new TariffRowItem(3);
                    row.bind(getContext(), promoItem, "promotion", null);
                    // Promotion rows are matched with a null action type, so only callouts whose
                    // promos carry no context apply to them.
                    applyCallouts(row, "promotion", null, null);
                    promoItems.add(row);
                }
            }
        }
        // The footer is added even with no rows, so the section always has at least one item.
        promoItems.add(new FooterItem(3));
        items.addAll(promotionSection, promoItems);
        notifyAdapterChanged();
    }

    /**
     * Rebuilds the tariffs section after summary and options. tariffScrollPosition is that start
     * index, which is the filter's slot when the filter is shown. Rows go one index further
     * whenever the list is non-empty. Example: 5 summary and 4 option items put the filter at 9
     * and the title at 10.
     */
    public final void addTariffSection(List<TariffItemData> tariffList) {
        tariffItems = new ArrayList<>();

        int tariffSection = 0;

        if (summaryItems != null) {
            tariffSection += summaryItems.size();
        }

        if (tariffOptionItems != null) {
            tariffSection += tariffOptionItems.size();
        }

        tariffScrollPosition = tariffSection;

        LocalizedStringProvider localizedStrings = LocalizedStringProvider.get();

        // Old tariff rows go before the new ones are inserted, so the indexes computed above refer
        // to the list without them.
        removeSectionItems(2);

        if (tariffList != null && tariffList.size() > 0) {
            // One index is left for the filter row whenever there are tariffs to show.
            tariffSection += 1;

            SectionTitleItem tariffTitle = new SectionTitleItem(2);
            tariffTitle.setText(localizedStrings.localize(getString(R.string.tariff_subscribed_title)));
            tariffItems.add(tariffTitle);

            boolean hasTagItems = false;

            // With tags, tariffs are grouped in the tag list's order: a headline before the first
            // tariff carrying each tag, then one row for each match. A tariff carrying two listed
            // tags gets a row under each headline. A tariff carrying none is left out unless no
            // tariff matches any tag, in which case the flat list below is used.
            if (tags != null && tags.getTags() != null && tags.getTags().size() > 0) {

                for (Tags.Tag tag : tags.getTags()) {
                    boolean hasHeadline = false;

                    for (TariffItemData item : tariffList) {
                        if (item != null && item.getTags() != null) {

                            for (String tagId : item.getTags()) {
                                if (tagId != null && tagId.equals(tag.getId())) {
                                    hasTagItems = true;
                                    if (!hasHeadline) {
                                        hasHeadline = true;

                                        TagHeaderItem tagHeader = new TagHeaderItem(2);
                                        tagHeader.setHeadline(tag.getHeadline());
                                        tagHeader.setIcon(tag.getIconApp());

                                        tariffItems.add(tagHeader);
                                    }

                                    addTariffRow(item, 2);
                                }
                            }
                        }
                    }
                }
            }

            // Flat fallback when no tags are loaded or none matched.
            if (!hasTagItems) {
                for (TariffItemData tariffItem : tariffList) {
                    addTariffRow(tariffItem, 2);
                }
            }
        }

        // Stored before refreshRows so the summary items are updated with the list now shown.
        this.tariffList = tariffList;
        refreshRows(false);

        // The complete section is inserted in one addAll at the computed index.
        items.addAll(tariffSection, tariffItems);

        // Re-applying promotions after insertion sets counts on the new rows; otherwise only the
        // adapter is notified.
        if (promotionsData != null) {
            applyPromotionData(promotionsData);
        } else {
            notifyAdapterChanged();
        }

        // A pending filter request from DialogManager can scroll here now that
        // tariffScrollPosition has been updated.
        applyPendingScroll();
    }

    /**
     * Rebuilds the options section directly below the summary. Rows are grouped by tag as tariffs
     * are, except that "PUC" users get no headlines and, unless renewableOnly is true, only the
     * first tag is processed. With tag matches a toggle button ends the section; without them all
     * options are listed flat. A missing or empty list shows an EmptyItem and enables the summary
     * button.
     */
    public final void addTariffOptionSection(List<TariffItemData> tariffOptionList) {
        tariffOptionItems = new ArrayList<>();

        int tariffOptionsSection = 0;
        if (summaryItems != null) {
            tariffOptionsSection = summaryItems.size();
        }

        LocalizedStringProvider localizedStrings = LocalizedStringProvider.get();

        removeSectionItems(1);

        if (tariffOptionList != null && tariffOptionList.size() > 0) {
            updateTariffOptionsButton(false);

            // Set only for a non-empty list, so with no options the previous value, or 0, remains.
            tariffOptionsScrollPosition = tariffOptionsSection;

            PromoHeaderItem title = new PromoHeaderItem(1);
            String optionsTitle = getString(R.string.tariff_options_title);
            title.setTitle(localizedStrings.localizeOrDefault(optionsTitle, optionsTitle));
            title.setSectionKey("tariff_option");
            tariffOptionItems.add(title);

            boolean hasTagItems = false;
            if (tags != null && tags.getTags() != null && tags.getTags().size() > 0) {

                for (Tags.Tag tag : tags.getTags()) {
                    boolean hasHeadline = false;

                    // Read once per tag; it affects only whether headlines are added, not which
                    // rows appear.
                    String userType = SessionManager.get().getUserType(getContext());
                    boolean isPUC = "PUC".equals(userType);

                    for (TariffItemData item : tariffOptionList) {
                        if (item.getTags() != null) {

                            for (String tagId : item.getTags()) {
                                if (tagId.equals(tag.getId())) {
                                    hasTagItems = true;
                                    if (!hasHeadline && !isPUC) {
                                        hasHeadline = true;

                                        TagHeaderItem tagHeader = new TagHeaderItem(1);
                                        tagHeader.setHeadline(tag.getHeadline());
                                        tagHeader.setIcon(tag.getIconApp());

                                        tariffOptionItems.add(tagHeader);
                                    }

                                    TariffRowItem row = new TariffRowItem(1);
                                    row.bind(getContext(), item, "tariff_option", null);
                                    applyCallouts(row, "tariff_option", "booktariffoption", null);
                                    tariffOptionItems.add(row);
                                }
                            }
                        }
                    }

                    // collapsed view shows only the options of the first tag
                    if (!renewableOnly) {
                        break;
                    }
                }
            }

            // Flat list when tags are missing or none matched; no toggle button is added in that
            // case.
            if (!hasTagItems) {
                addTariffOptionRows(tariffOptionList, 1);
            } else {
                // The button id decides the onClick branch: the first sets renewableOnly and
                // rebuilds with every tag, the second clears it, rebuilds and scrolls to the
                // section start.
                if (!renewableOnly) {
                    tariffOptionItems.add(new ButtonItem(R.id.tariffOptionsRenewBtn, getString(R.string.tariffoptions_renew), 1, false, 2131099778));
                } else {
                    tariffOptionItems.add(new ButtonItem(R.id.persoTariffOptionsRenewBtn, getString(R.string.tariff_renewal_info), 1, false, 2131099778));
                }
            }
        } else {
            EmptyItem emptyItem = new EmptyItem(1);
            tariffOptionItems.add(emptyItem);
            updateTariffOptionsButton(true);
        }

        // Inserting here moves every later section down; their stored scroll positions change only
        // when those sections are rebuilt.
        items.addAll(tariffOptionsSection, tariffOptionItems);

        if (promotionsData != null) {
            applyPromotionData(promotionsData);
        } else {
            notifyAdapterChanged();
        }
    }

    /**
     * Rebuilds section 0 at the top of the list. A null summaryList leaves the section empty, so
     * later sections start at index 0. Otherwise it holds a header, one item per entry with the
     * last one flagged, the options button and an EmptyItem. Example: two entries give five items.
     */
    public final void addSummarySection(List<TariffItemData> summaryList) {
        summaryItems = new ArrayList<>();
        removeSectionItems(0);

        if (summaryList != null) {
            SummaryHeaderItem headerItem = new SummaryHeaderItem(0);
            summaryItems.add(headerItem);

            TariffItemData tariff = null;
            for (int i = 0; i < summaryList.size(); i += 1) {
                TariffItemData item = summaryList.get(i);

                // The first entry is kept so hardware entries can point at it.
                if (i == 0) {
                    tariff = item;
                }
                SummaryTariffItem summaryItem = new SummaryTariffItem(0);
                summaryItem.setup(getContext(), item, i == summaryList.size() - 1);

                if (item.getType() != null) {
                    // A hardware entry takes the id of the first entry, whatever that entry's
                    // type. Example: [tariff T1, hardware H1] gives H1 the tariff id of T1.
                    if (item.getType().equals("hardware")) {
                        TariffItemData persoTariff = tariff;
                        summaryItem.setTariffId(persoTariff.getId());
                    }
                }
                summaryItems.add(summaryItem);
            }

            // The fourth argument is true only while options have not loaded; a loaded but empty
            // options list then enables the button.
            ButtonItem changeTariffOptionsButton = new ButtonItem(R.id.tariffRenewBtn, getString(R.string.tariff_extend_title), 0, tariffOptionList == null, 2131099727);

            if(tariffOptionList != null && tariffOptionList.size() == 0){
                changeTariffOptionsButton.setEnabled(true);
            }

            summaryItems.add(changeTariffOptionsButton);

            EmptyItem emptyItem = new EmptyItem(0);

            summaryItems.add(emptyItem);
        }

        // Inserted at index 0; the old summary rows were removed above, so the later sections
        // shift by the new size.
        items.addAll(0, summaryItems);
        // Passes the current tariffList so summary items reflect tariffs that arrived before the
        // summary did.
        refreshRows(false);
        notifyAdapterChanged();
    }

    /**
     * Scrolls to the section named under "scrollPosition"; args must be non-null.
     */
    public void restoreScrollPosition(Bundle args) {
        String scrollSection = args.getString("scrollPosition");
        if (scrollSection != null) {
            scrollToSection(scrollSection);
        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();

        String userType = SessionManager.get().getUserType(getContext());

        // "PUC" users get the subscribed title and everyone else the offers title.
        String title = userType.equals("PUC") ? getString(R.string.title_tariff_subscribed) : getString(R.string.title_tariff_offers);
        setToolbar(0, title, null, false, null);

        // Every showing reloads all sections from the network.
        reloadAll();
        trackEvent("tariff", "content", null);
    }

    @Override
    public void onNavigationChanged(boolean active) {
        super.onNavigationChanged(active);
    }

    /**
     * Builds the view, wires refresh and the list, and posts the first reload; requestStatus must
     * exist before anything calls scrollToSection.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_dashboard_tariff, container, false);

        // Created before scrollToSection, which reads its size.
        requestStatus = new HashMap<>();

        Bundle args = getArguments();
        if (args != null) {
            String scrollSection = args.getString("scrollPosition", null);
            // A null section does nothing; a named one keeps polling until the posted reloadAll
            // has registered enough requests.
            scrollToSection(scrollSection);
        }

        loadingView = rootView.findViewById(R.id.loadingBar);
        ProgressBar bar = loadingView.findViewById(R.id.progressBar);
        UiUtils.setupProgressBar(bar);

        refreshLayout = rootView.findViewById(R.id.refreshView);
        refreshLayout.setOnRefreshListener(this);

        int color = ContextCompat.getColor(inflater.getContext(), R.color.elralia_color_dircetion);
        refreshLayout.setColorSchemeColors(color);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        setupRecycler(recyclerView);

        // Shown until the summary callback or a summary error hides it.
        loadingView.setVisibility(View.VISIBLE);
        // Posted 100 ms later on the main looper instead of running inside onCreateView, so the
        // view is returned and attached before requests start.
        new Handler(Looper.getMainLooper())
                .postDelayed(this::reloadAll, 100);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When that view is shown, the toolbar title is set as in onFragmentShown.
        if (ActivityViews.isShown(getActivity(), 2131362619)) {
            String userType = SessionManager.get().getUserType(getContext());
            String title = userType.equals("PUC") ? getString(R.string.title_tariff_subscribed) : getString(R.string.title_tariff_offers);
            setToolbar(0, title, null, false, null);
        }

        // Subscribed on each resume and released in onPause, so navigation changes reach
        // onNavigationChanged only while resumed; errors are logged.
        subscription = NavigationManager
                .INSTANCE
                .getNavigationObservable()
                .subscribe(this::onNavigationChanged, Timber::e);
    }

    @Override
    public void onPause() {
        super.onPause();
        subscription.unsubscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the keyed section requests registered by the load methods.
        RequestHelper.cancelAll(this, "SUB_TARIFF_SUMMARY_GET", "SUB_TAGS_GET", "SUB_CALLOUTS_GET", "SUB_PROMOTIONS_GET", "SUB_TARIFF_OPTIONS_GET", "SUB_TARIFFS_GET");
    }

    @Override
    public void onDestroyView() {
        // Drops pending scroll retries before the view goes, so none run against a released
        // RecyclerView.
        scrollHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Full rebind after any section change, with the recycled view pool cleared first. The notify
     * is skipped while RecyclerView is computing layout, where change notifications throw, and
     * while it is scrolling; a later call then shows the change.
     */
    public final void notifyAdapterChanged() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                recyclerView.getRecycledViewPool().clear();
                if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Removes every item of one section by view type. The iterator's remove allows removal during
     * the walk, and every element must be a ViewTypedItem for the cast.
     */
    public final void removeSectionItems(int viewType) {
        Iterator<ListItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ViewTypedItem item = (ViewTypedItem) iterator.next();
            if (item.getViewType() == viewType) {
                iterator.remove();
            }
        }

        notifyAdapterChanged();
    }

    /**
     * Updates the first ButtonItem of view type 0, the summary's options button: visible only
     * while tariffOptionList is null, enabled per the argument. The list is re-rendered only if
     * such a button exists, so before the summary loads this does nothing.
     */
    public final void updateTariffOptionsButton(boolean isVisible) {
        boolean updatedButton = false;
        for (int i = 0; i < items.size(); i += 1) {
            if (items.get(i) instanceof ButtonItem) {
                ButtonItem item = (ButtonItem) items.get(i);
                if (item.getViewType() == 0) {
                    item.setVisible(tariffOptionList == null);
                    item.setEnabled(isVisible);
                    updatedButton = true;
                    break;
                }
            }
        }
        if (updatedButton) {
            notifyAdapterChanged();
        }
    }

    /**
     * Passes the current tariffList, the user type and the failure flag to every summary item in
     * the list.
     */
    public final void refreshRows(boolean failed) {
        for (int i = 0; i < items.size(); i += 1) {
            if (items.get(i) instanceof SummaryTariffItem) {
                ((SummaryTariffItem) items.get(i)).updateTariffs(tariffList, SessionManager.get().getUserType(getContext()), failed);
            }
        }
    }

    /**
     * Stops the refresh spinner for any error. The loading view is hidden only for the summary
     * request, which is the one that can leave it showing.
     */
    @Override
    public void onRequestError(Context context, int code, RequestData request, String id) {
        refreshLayout.setRefreshing(false);
        if (id != null && id.equals("SUB_TARIFF_SUMMARY_GET")) {
            loadingView.setVisibility(View.GONE);
        }

        if (code != 401) {    //401 unauthorised error
            ErrorDisplay.show(getContext(), request);

        } else {
            // Once the session is refreshed, the same request is run again by its key.
            Runnable closure = () -> retryFailedRequest(id);
            AuthManager.get().refreshSession(getContext(), closure);
        }
    }

    /**
     * Re-runs the request named by id with useCache true, clearing state first for all but
     * contract data; a null or unknown id does nothing.
     */
    private void retryFailedRequest(String id) {
        if (id != null) {
            switch (id) {
                case "SUB_CALLOUTS_GET":
                    resetState();
                    loadCallouts(true);
                    break;

                case "SUB_TAGS_GET":
                    resetState();
                    loadTags(true);
                    break;

                case "SUB_TARIFFS_GET":
                    resetState();
                    loadTariffs(true);
                    break;

                case "SUB_CONTRACT_DATA_GET":
                    loadContractData(true);
                    break;

                case "SUB_PROMOTIONS_GET":
                    resetState();
                    loadPromotions(true);
                    break;

                case "SUB_TARIFF_OPTIONS_GET":
                    resetState();
                    loadTariffOptions(true);
                    break;

                case "SUB_TARIFF_SUMMARY_GET":
                    resetState();
                    loadTariffSummary(true);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Cleared so options and tariff sections rebuilt during the reload do not re-apply old
        // promotion counts before the new promotions arrive.
        promotionsData = null;
        reloadAll();
    }

    /**
     * Handles the section buttons. The two option buttons rebuild the options section with
     * renewableOnly flipped, and only the one that clears it scrolls back to the section start.
     */
    @Override
    public void onClick(View view) {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm != null) {
            switch (view.getId()) {
                case R.id.tariffRenewBtn:
                    lm.scrollToPositionWithOffset(tariffOptionsScrollPosition, 0);
                    break;

                case R.id.tariffScrollControl:
                    lm.scrollToPositionWithOffset(tariffScrollPosition, 0);
                    break;

                case R.id.persoTariffOptionsRenewBtn:
                    renewableOnly = false;
                    addTariffOptionSection(tariffOptionList);
                    lm.scrollToPositionWithOffset(tariffOptionsScrollPosition, 0);
                    break;

                case R.id.tariffOptionsRenewBtn:
                    renewableOnly = true;
                    addTariffOptionSection(tariffOptionList);
                    break;
            }
        }
    }

    /**
     * Dispatches row taps by type and action. For "tariff", action 1 selects with the row's
     * callouts and count, and 4 and 5 run the secondary and tertiary actions. For "tariff_option"
     * only action 1 books, tracking the event first. Other types are ignored and other actions
     * logged.
     */
    @Override
    public void onTariffItemClicked(TariffRowItem row) {
        Timber.d("ID: " + row.getTariffId() + " Type: " + row.getType() + ", Action: " + row.getAction());
        String type = row.getType();
        if (!type.equals("tariff")) {
            if (type.equals("tariff_option")) {
                if (row.getAction() == 1) {
                    selectedOptionCount = row.getCount();
                    trackEvent("tariff:book option", "overlay", null);
                    onTariffOptionSelected(row.getTariffId(), row.getCount());
                } else {
                    Timber.d("Unknown tariff option action: [%s]", row.getAction());
                }
            }
        } else {
            int action = row.getAction();
            if (action != 1) {
                if (action != 4) {
                    if (action != 5) {
                        Timber.d("Unknown tariff action: [%s]", row.getAction());
                    } else {
                        onTariffTertiaryAction(row.getTariffId());
                    }
                } else {
                    onTariffSecondaryAction(row.getTariffId());
                }
            } else {
                onTariffSelected(row.getTariffId(), row.getBadgeCallout(), row.getLabelCallout(), row.getContentCallout(), row.getStickerCallout(), row.getCount());
            }
        }
    }

    /**
     * Builds one tariff row bound with the current filter; its filter type then gives the action
     * type and hardware requirement used to match callouts.
     */
    public final void addTariffRow(TariffItemData item, int rowType) {
        TariffRowItem row = new TariffRowItem(rowType);
        row.bind(getContext(), item, "tariff", tariffFilter);
        applyCallouts(row, "tariff", actionTypeFor(row), hardwareRequirementFor(row));
        tariffItems.add(row);
    }

    /**
     * Flat option rows, each matched against callouts with action type "booktariffoption" and no
     * hardware requirement.
     */
    public final void addTariffOptionRows(List<TariffItemData> tariffList, int rowType) {
        for (TariffItemData item : tariffList) {
            TariffRowItem row = new TariffRowItem(rowType);
            String actionTag = "tariff_option";
            row.bind(getContext(), item, actionTag, null);
            applyCallouts(row, actionTag, "booktariffoption", null);

            tariffOptionItems.add(row);
        }
    }

    /**
     * Sends a tracking event only when the fragment is attached and a tracker exists; the data map
     * is optional.
     */
    public void trackEvent(String category, String action, @Nullable HashMap<String, String> data) {
        if (getContext() != null) {
            TrackingManager tracker = TrackingManager.get(getContext());

            if (tracker != null) {
                Timber.tag("Tracked Tariff").d(category + " " + action);
                if (data != null) {
                    tracker.trackEvent(category, action, data);
                } else {
                    tracker.trackEvent(category, action);
                }
            }
        }
    }

    /**
     * Maps the row's filter type to a promo context: either renewable type gives "renewContract",
     * changeable gives "changeTariff", anything else an empty string, which never equals a
     * non-empty context.
     */
    public final String actionTypeFor(TariffRowItem row) {
        String actionType = row.getFilterType() == TarifFilterEnum.IS_CHANGEABLE ? "changeTariff" : "";
        return row.getFilterType() == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE || row.getFilterType() == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE ? "renewContract" : actionType;
    }

    /**
     * With hardware maps to SIM_PLUS, without hardware to SIM_ONLY, anything else to null.
     */
    public final HardwareRequirementsEnum hardwareRequirementFor(TariffRowItem row) {
        HardwareRequirementsEnum hardwareRequirementsEnum = row.getFilterType() == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE ? HardwareRequirementsEnum.SIM_PLUS : null;
        return row.getFilterType() == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE ? HardwareRequirementsEnum.SIM_ONLY : hardwareRequirementsEnum;
    }

    /**
     * Attaches matching callouts to a row, at most one per theme. A callout is considered when one
     * of its targets has the given type and the row's tariff id. If none of its promos has a
     * context it applies to any action. Otherwise it applies only when a promo's context equals
     * actionType ignoring case and the promo's hardware requirement is null or equal to the given
     * one.
     */
    public final void applyCallouts(TariffRowItem row, String targetType, String actionType, HardwareRequirementsEnum hardwareRequirementsEnum) {
        if (callouts != null && callouts.getCallouts() != null) {
            for (int i = 0; i < callouts.getCallouts().size(); i += 1) {
                Callout callout = callouts.getCallouts().get(i);

                List<CalloutTarget> targets = callout.getTargets();
                for (int targetIndex = 0; targetIndex < targets.size(); targetIndex += 1) {
                    CalloutTarget target = targets.get(targetIndex);
                    if (!TextUtils.isEmpty(target.getType()) && target.getType().equals(targetType)) {
                        if (!TextUtils.isEmpty(target.getId()) && target.getId().equals(row.getTariffId())) {

                            boolean hasContext = false;
                            boolean contextIsMatching = false;
                            List<CalloutPromo> promos = callout.getPromos();
                            if (promos != null) {
                                for (int promoIndex = 0; promoIndex < callout.getPromos().size(); promoIndex += 1) {

                                    CalloutPromo promo = callout.getPromos().get(promoIndex);
                                    // Any non-empty context makes the callout context-bound, even
                                    // if that promo does not match.
                                    if (!TextUtils.isEmpty(promo.getContext())) {
                                        hasContext = true;

                                        if (actionType != null && promo.getContext().toLowerCase().equals(actionType.toLowerCase())) {
                                            if (promo.getHardwareRequirement() == null || promo.getHardwareRequirement() == hardwareRequirementsEnum) {
                                                contextIsMatching = true;
                                                callout.getMatchingContextPromoIds().add(promo.getId());
                                                // Only the first matching promo's id is recorded for
                                                // this target.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Both flags are stored on the callout object, so later comparisons
                            // read the values from its most recent evaluation.
                            callout.setContextIsMatching(contextIsMatching);
                            callout.setHasContext(hasContext);
                            if (!hasContext || contextIsMatching) {
                                if (callout.getTheme() != null) {

                                    switch (callout.getTheme()) {
                                        case "badge":
                                            // Each slot keeps its first callout, except that a
                                            // context-matching callout replaces one that is not.
                                            // Example: on a renewal row, a generic badge A
                                            // followed by a badge B with context "renewContract"
                                            // ends with B; B followed by A also keeps B.
                                            if (row.getBadgeCallout() == null || contextIsMatching && !row.getBadgeCallout().isContextMatching()) {
                                                row.setBadgeCallout(callout);
                                            }
                                            break;

                                        case "content":
                                            if (row.getContentCallout() == null || contextIsMatching && !row.getContentCallout().isContextMatching()) {
                                                row.setContentCallout(callout);
                                            }
                                            break;

                                        case "label":
                                            if (row.getLabelCallout() == null || contextIsMatching && !row.getLabelCallout().isContextMatching()) {
                                                row.setLabelCallout(callout);
                                            }
                                            break;

                                        case "sticker":
                                            if (row.getStickerCallout() == null || contextIsMatching && !row.getStickerCallout().isContextMatching()) {
                                                row.setStickerCallout(callout);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called after failed section responses. Once hasPendingRequests(0) reports nothing pending, a
     * non-empty list with no valid session shows the login dialog, and an empty or missing list
     * shows the empty loading state.
     */
    public final void checkLoginState() {
        if (!hasPendingRequests(0)) {
            if (items != null && items.size() != 0) {
                if (!AuthManager.get().hasValidSession()) {
                    showLoginDialog(getContext(), null);
                }
            } else {
                setLoadingState(rootView, recyclerView, true);
            }
        }
    }

    /**
     * Consumes a filter request from DialogManager: only when it is both pending and active does
     * it scroll to the tariffs and clear both flags.
     */
    public final void applyPendingScroll() {
        if (DialogManager.get().hasFilterPending()) {
            if (DialogManager.get().isFilterActive()) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (lm != null) {
                    lm.scrollToPositionWithOffset(tariffScrollPosition, 0);
                }

                DialogManager.get().setFilterPending(false);
                DialogManager.get().setFilterActive(false);
            }
        }
    }

    /**
     * Recomputes promotion counts on every tariff row. Each row is reset to 0 first so repeated
     * calls do not accumulate, then each promotion adds counts to the tariffs and options named in
     * its product target. Example: a row targeted by two promotions yielding 1 and 2 ends at 3.
     */
    public final void applyPromotionData(TariffsListData promotionsListData) {
        if (promotionsListData != null) {
            List<TariffItemData> promotionData = promotionsListData.getTariffList();

            for (int tariffIndex = 0; tariffIndex < items.size(); ++tariffIndex) {
                ListItem listItem = items.get(tariffIndex);
                if (listItem instanceof TariffRowItem) {
                    TariffRowItem row = (TariffRowItem) listItem;
                    row.setCount(0);
                }
            }

            // The promotions body's tariff list must be non-null here.
            for (int promotionIndex = 0; promotionIndex < promotionData.size(); promotionIndex += 1) {
                TariffItemData tariff = promotionData.get(promotionIndex);
                ProductTargetData productData = tariff.getProductTarget();
                if (productData != null) {
                    List<TariffItemData> relatedTariffs = productData.getTariffList();
                    List<TariffItemData> relatedOptions = productData.getTariffOptionList();
                    if (relatedTariffs != null) {
                        applyFilterToItems(relatedTariffs, tariff, TargetEntity.TARIFFS.getValue());
                    }
                    if (relatedOptions != null) {
                        applyFilterToItems(relatedOptions, tariff, TargetEntity.TARIFF_OPTIONS.getValue());
                    }
                }
            }
        }
    }

    /**
     * For each target, finds every TariffRowItem with that id in any section, checks the
     * promotion's hardware requirement against the row's, and adds the count from
     * UiUtils.calculateCount. A row with a positive count also takes the promotion's style unless
     * that style is NONE.
     */
    public final void applyFilterToItems(List<TariffItemData> targetItems, TariffItemData promotionItem, String type) {
        int firstCount = 0;

        if (items != null) {
            for (int itemIndex = 0; itemIndex < targetItems.size(); itemIndex += 1) {
                TariffItemData target = targetItems.get(itemIndex);

                for (int listItemIndex = 0; listItemIndex < items.size(); listItemIndex += 1) {
                    ListItem listItem = items.get(listItemIndex);

                    if (listItem instanceof TariffRowItem) {
                        TariffRowItem row = (TariffRowItem) listItem;
                        // The row's own requirement comes from its filter type; rows without a
                        // renewal filter get null, which matches only promotions without a
                        // requirement.
                        HardwareRequirementsEnum hardwareRequirement = hardwareRequirementFor(row);

                        if (row.getTariffId().equals(target.getId())) {
                            if (promotionItem.getHardwareRequirement() == null || promotionItem.getHardwareRequirement() == hardwareRequirement) {
                                String actionType = null;

                                // Tariff targets take the action from the row's filter type,
                                // staying null when it has none; option targets always use
                                // "booktariffoption".
                                if (type.equals(TargetEntity.TARIFFS.getValue())) {
                                    if (row.getFilterType() == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE || row.getFilterType() == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE) {
                                        actionType = "renewContract";
                                    } else if (row.getFilterType() == TarifFilterEnum.IS_CHANGEABLE) {
                                        actionType = "changeTariff";
                                    }
                                } else {
                                    actionType = "booktariffoption";
                                }

                                int count = UiUtils.calculateCount(row.getRequirements(), promotionItem, type, actionType);
                                firstCount = count;

                                if (firstCount > 0) {
                                    if (promotionItem.getStyle() != TariffItemStyle.NONE) {
                                        row.setStyle(promotionItem.getStyle());
                                    }
                                }

                                // Counts add up across promotions because applyPromotionData reset
                                // them to 0 beforehand.
                                row.setCount(row.getCount() + count);
                            }
                        }
                    }
                }
            }
        }

        // Notifies even when nothing matched.
        notifyAdapterChanged();
    }

    /**
     * Opens the early-renewal info screen with the global-fee flag set in its arguments.
     */
    @Override
    public void openEarlyRenewalInfo() {
        Bundle args = new Bundle();
        args.putBoolean("ARGS_GLOBAL_FEE", true);

        NavigationManager.INSTANCE.openFragment(getActivity(), ContractEarlyRenewalInfoFragment.class, args);
    }
}
