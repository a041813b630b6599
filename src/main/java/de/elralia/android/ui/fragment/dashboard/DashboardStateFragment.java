/*
 * Runs a customer dashboard screen that shows the balance, consumption summaries, flatrates,
 * top-up amounts, the auto top-up state and a rotating marketing banner. onCreateView binds the
 * views and adapters. onStart (after a delay), pull-to-refresh and onPageShown all call
 * refreshAll, which issues one load* request per data set through RequestHelper. Each load*
 * registers a sub-action tag and builds an ApiCallback whose onNext stores the response body in
 * the SessionManager singleton and then calls the matching bind* or apply* method, which reads the
 * data back from there. Failed responses go to onRequestError; on a 401 it refreshes the login and
 * re-issues the matching load through retryRequest. Much of the layout branches on the customer
 * type string ("PUC" versus the rest) and on the stored payment type. onStop cancels the tagged
 * requests, and onPause releases the banner timer and the menu subscription.
 */
package de.elralia.android.ui.fragment.dashboard;

import app.service.ElraliaApiService;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;

import de.elralia.android.model.apimodel.BalanceData;
import de.elralia.android.model.apimodel.ConsumptionData;
import de.elralia.android.model.apimodel.ConsumptionSummaryData;
import de.elralia.android.model.apimodel.CustomerLevel;
import de.elralia.android.model.apimodel.FlatratesData;
import de.elralia.android.model.apimodel.IndividualCycleData;
import de.elralia.android.model.apimodel.MarketingBannerData;
import de.elralia.android.model.apimodel.PaymentData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.SingleBannerData;
import de.elralia.android.model.apimodel.SingleFlatrateData;
import de.elralia.android.model.apimodel.TopupStatusData;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.dashboard.forms.ChargeComfortFragment;
import de.elralia.android.ui.fragment.dashboard.forms.ChargePaypalFragment;
import de.elralia.android.ui.fragment.dashboard.forms.TopupVoucherFragment;
import de.elralia.android.ui.fragment.profile.forms.ChoosePaymentFragment;
import de.elralia.android.ui.view.text.CustomTextView;

import app.main.core.logic.adapter.BannerAdapter;
import app.main.core.logic.adapter.ConsumptionAdapter;
import app.main.core.logic.adapter.FlatrateAdapter;
import app.main.core.logic.manager.ApiCallback;
import app.main.core.logic.manager.AuthManager;
import de.elralia.android.model.singleton.DialogManager;
import app.main.core.logic.manager.LocalizedStringProvider;
import app.main.core.logic.manager.ReminderManager;
import app.main.core.logic.manager.RequestHelper;
import app.main.core.logic.manager.ReviewManager;
import app.main.core.logic.manager.SessionManager;
import app.main.core.logic.manager.TrackingManager;
import app.main.core.logic.util.BannerSizeListener;
import app.main.core.logic.util.ErrorDisplay;
import app.main.core.logic.util.ErrorMessages;
import app.main.core.logic.util.PreferencesHelper;
import app.main.core.logic.util.UiUtils;
import app.main.core.logic.item.BannerItem;
import app.main.core.logic.item.CycleItem;
import app.main.core.logic.item.FlatrateItem;
import app.main.core.logic.item.ListItem;
import app.main.core.tools.check.access.PermissionChecker;
import app.main.core.ui.fragment.base.BaseFragment;
import app.main.core.ui.view.ListDividerDecoration;
import app.main.core.ui.view.widget.TopupAmountView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * Status/Dashboard-Screen
 */
public class DashboardStateFragment extends BaseFragment implements ApiCallback.ErrorListener, SwipeRefreshLayout.OnRefreshListener, BannerSizeListener {

    /**
     * Inflated root view. loadBrandLogo, bindTopupViews and scrollToContent look up or scroll
     * views inside it, so they depend on onCreateView having run first.
     */
    public View rootView;
    /**
     * Scroll target passed together with rootView to scrollToContent from refreshAll, onLoginCheck
     * and the top-up status callback.
     */
    public View contentView;
    /**
     * Shown by the flatrate callback's onStart only while flatrateContainer is not yet visible, so
     * it appears on the first load but not on later refreshes.
     */
    public ProgressBar flatrateLoader;
    /**
     * Balance spinner. It swaps places with balanceText while a balance load or a direct charge
     * runs, and both the balance callback and the error paths put balanceText back.
     */
    public ProgressBar balanceLoader;
    /**
     * Top-up status spinner. It is shown only while topupPanel is not visible and is hidden as
     * soon as any top-up status response arrives.
     */
    public ProgressBar cycleProgress;
    /**
     * Placeholder made visible at the end of onCreateView. It is hidden by the first consumption
     * response, by any request error, or when the side menu opens.
     */
    public View consumptionEmpty;
    public CustomTextView balanceAmount;
    public CustomTextView balanceHint;
    public CustomTextView bonusText;
    public CustomTextView levelText;
    public View emptyView;
    public Button actionButton;
    public RecyclerView consumptionList;
    public RecyclerView flatrateList;
    public ConsumptionAdapter consumptionAdapter;
    public View flatrateEmpty;
    public View topupLabelView;
    public View balanceText;
    public View topupPanel;
    public View flatrateContainer;
    /**
     * Null until bindTopupViews first runs. Once it is non-null, the next call clears the panel
     * and detaches the old click listeners before it builds new views.
     */
    public ArrayList<View> topupViews = null;
    public View autoTopupRow;
    public CustomTextView autoTopupTitle;
    public CustomTextView autoTopupStatus;
    public SwipeRefreshLayout refreshLayout;
    public View bannerContainer;
    public ViewPager bannerPager;
    public TabLayout bannerTabs;
    /**
     * Items built from the last banner response, or null if none has arrived yet. The field
     * outlives the view, so a recreated view can refill the adapter from it in onCreateView.
     */
    public ArrayList<BannerItem> banners;
    public BannerAdapter bannerAdapter;
    /**
     * Banner pager height in pixels, computed once in onBannerSizeChanged. A value of 0 means it
     * has not been computed yet, and onCreateView reuses any nonzero value.
     */
    public int bannerHeight;
    public RequestHelper requestHelper;
    /**
     * Same list object that FlatrateAdapter received in onCreateView. bindFlatrates edits it in
     * place so that notifyDataSetChanged picks up the change without a new adapter.
     */
    public List<ListItem> listItems;
    /**
     * Starts as an empty subscription so that onPause can unsubscribe without a null check before
     * any timer has been started.
     */
    public Subscription bannerTimer = Subscriptions.empty();
    /**
     * Replaced on every onResume and released in onPause, so at most one menu-state subscription
     * is active while the fragment is resumed.
     */
    public Subscription navSubscription = Subscriptions.empty();

    @Keep
    public static DashboardStateFragment newInstance() {
        return new DashboardStateFragment();
    }

    /**
     * Binds every view, creates the banner, consumption and flatrate adapters, and sets the
     * initial visibility by customer type. No data is loaded here; loading starts in onStart and
     * onPageShown.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final String brand;

        // Must be assigned before any load* call or onStop, because they all register, run or
        // cancel requests through it.
        requestHelper = RequestHelper.getInstance();

        rootView = inflater.inflate(2131558519, container, false);

        bannerContainer = rootView.findViewById(2131362046);
        bannerPager = (ViewPager) rootView.findViewById(2131362045);
        // The adapter is created once per fragment instance, not once per view. It therefore keeps
        // its size listener and its items when the view is recreated.
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter();
            bannerAdapter.setSizeListener(this);
        }

        bannerTabs = (TabLayout) rootView.findViewById(2131362990);
        // The tabs act only as a page indicator; the pager is moved by swipes and by
        // startBannerTimer.
        bannerTabs.setClickable(false);

        // Any touch on the pager stops the automatic rotation. It restarts only when a later
        // banner response holds more than one banner.
        bannerPager.setOnTouchListener(this::onBannerTouch);
        // On the first display in the session, the pager and container stay hidden and the adapter
        // gets a single empty BannerItem. That gives it a count of 1, so startBannerAnimation
        // passes its count check, and onBannerSizeChanged later reveals the container and animates
        // the height.
        if (SessionManager.getInstance().isBannerAnimated() == false) {
            bannerPager.setVisibility(View.INVISIBLE);
            bannerContainer.setVisibility(View.INVISIBLE);
            final ArrayList<BannerItem> placeHolder = new ArrayList<>();
            final BannerItem placeHolderItem = new BannerItem();
            placeHolder.add(placeHolderItem);
            bannerAdapter.setItems(placeHolder);
            startBannerAnimation();
        } else if (banners != null) {
            bannerAdapter.setItems(banners);
            startBannerAnimation();
            if (banners.size() > 1) {
                bannerPager.getLayoutParams().height = bannerHeight;
            }
        }

        contentView = rootView.findViewById(2131362984);

        // Customer type string from the session. Several branches below compare it with "PUC"; a
        // null value goes down the non-"PUC" branches except where noted.
        brand = SessionManager.getInstance().getCustomerType(inflater.getContext());

        consumptionEmpty = rootView.findViewById(2131362524);

        refreshLayout = rootView.findViewById(2131362875);
        refreshLayout.setOnRefreshListener(this);

        final int refreshLayoutColor = ContextCompat.getColor(inflater.getContext(), 2131099726);
        refreshLayout.setColorSchemeColors(refreshLayoutColor);

        // Tints the spinner that lives inside the consumption placeholder, not a spinner of the
        // fragment itself.
        UiUtils.tintProgressBar((ProgressBar) consumptionEmpty.findViewById(2131362715));

        consumptionList =  rootView.findViewById(2131362075);
        // The list may be absent from the inflated layout, so the adapter is only created when the
        // view exists.
        if(consumptionList != null) {
            this.consumptionAdapter = new ConsumptionAdapter();
            this.consumptionList.setAdapter(consumptionAdapter);
        }

        flatrateList = (RecyclerView) rootView.findViewById(2131362253);
        if (flatrateList != null) {
            // listItems is created only when the flatrate list exists. bindFlatrates touches it
            // inside its own flatrateList null check.
            listItems = new ArrayList<ListItem>();
            flatrateList.setLayoutManager(new LinearLayoutManager(getContext()));
            final FlatrateAdapter adapter = new FlatrateAdapter(getContext(), listItems);
            flatrateList.setAdapter(adapter);
            flatrateList.addItemDecoration(new ListDividerDecoration(getContext()));
        }
        actionButton = rootView.findViewById(2131362067);
        // Hidden here; the balance callback shows it only for "PUC" customers. A click switches
        // the navigation to tab 2.
        if (actionButton != null) {
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(this::onActionButtonClick);
        }
        emptyView = rootView.findViewById(2131362068);
        emptyView.setVisibility(View.GONE);
        View balanceWrapper = rootView.findViewById(2131362069);
        balanceText = rootView.findViewById(2131361916);
        // Only "PUC" customers get a click handler on the balance text; it is passed to
        // UiUtils.handleBalanceClick.
        if (brand != null && brand.equals("PUC")) {
            balanceText.setOnClickListener(this::onBalanceClick);
        }

        balanceLoader = (ProgressBar) rootView.findViewById(2131362709);
        UiUtils.tintProgressBar(balanceLoader);

        flatrateContainer = rootView.findViewById(2131362252);

        flatrateLoader = (ProgressBar) rootView.findViewById(2131362713);
        UiUtils.tintProgressBar(flatrateLoader);

        balanceAmount = (CustomTextView) rootView.findViewById(2131362049);
        balanceHint = (CustomTextView) rootView.findViewById(2131362050);
        bonusText = (CustomTextView) rootView.findViewById(2131362051);

        topupPanel = rootView.findViewById(2131361943);

        cycleProgress = (ProgressBar) rootView.findViewById(2131362711);
        UiUtils.tintProgressBar(cycleProgress);

        topupLabelView = rootView.findViewById(2131362675);

        levelText = (CustomTextView) rootView.findViewById(2131362074);

        // The wrapper is shown only for a non-null type other than "PUC". A null type hides it,
        // the same as "PUC".
        if (brand != null && brand.equals("PUC") == false) {
            balanceWrapper.setVisibility(View.VISIBLE);
        } else {
            balanceWrapper.setVisibility(View.GONE);
        }

        // Needs rootView to be assigned, because it looks up the logo ImageView inside it.
        loadBrandLogo();

        this.flatrateEmpty = rootView.findViewById(2131362669);
        // Visible until the first consumption response, an error or an opened menu hides it.
        consumptionEmpty.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Stops auto-rotation on any touch event. It returns false so the ViewPager still receives the
     * event and swiping keeps working.
     */
    private boolean onBannerTouch(final View view, final MotionEvent event) {
        if (bannerTimer != null) {
            bannerTimer.unsubscribe();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reload the data one second after the fragment has started.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted on the main looper, so refreshAll and its view updates run on the UI thread.
        handler.postDelayed(this::reloadData, 1000);

    }

    /**
     * Full refresh without blocking loaders; force is true, so every request gets its callback.
     */
    private void reloadData() {
        refreshAll(false, true);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The action bar is reset to its default setup only when PermissionChecker passes for the
        // given id.
        if (PermissionChecker.check(getActivity(), 2131362618)) {
            setupActionBar(0, null, null, false, null);
        }

        // A new subscription is taken on each resume and released in onPause. Menu-state changes
        // arrive in onMenuStateChanged.
        this.navSubscription = NavigationManager.INSTANCE.observeMenuState().subscribe(
                this::onMenuStateChanged, m.a.a::d);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing here pairs with the new subscription made in onResume, and it stops banner
        // rotation while the fragment is paused.
        this.bannerTimer.unsubscribe();
        this.navSubscription.unsubscribe();
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off by the top-up status callback, by the balance callback for
        // "PUC" customers, or by the matching error cases in onRequestError.
        refreshLayout.setRefreshing(true);
        refreshAll(false, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the tags listed here; requests registered under other tags are not
        // cancelled by this call.
        requestHelper.cancel(this, "SUB_CONSUMPTION_DATA_GET", "SUB_TOPUP_STATUS_GET", "SUB_BALANCE_DATA_GET",
                "SUB_PAYMENT_DATA_CHANGE_SEPA", "SUB_FLATRATES_GET",
                "SUB_LOW_BALANCE_GET", "SUB_PAUSED_TARIFF_GET", "SUB_MARKETING_BANNER");
    }


    /**
     * The tag parameter carries the HTTP status code from the callbacks, because each one forwards
     * result.response().code(). A 401 leads to a login refresh followed by retryRequest; any other
     * code only resets the widgets for the listed sub-actions and, for the two charge actions,
     * shows the error text from data.
     */
    @Override
    public void onRequestError(final Context context, final int tag, final RequestData data, final String subAction) {
        // Hidden for every error, whatever its code or sub-action, so the consumption placeholder
        // cannot stay up after a failure.
        consumptionEmpty.setVisibility(View.GONE);
        if (tag != 401) {
            switch (subAction) {
                case "SUB_BALANCE_DATA_GET":
                    final String brand = SessionManager.getInstance().getCustomerType(getContext());
                    balanceLoader.setVisibility(View.INVISIBLE);
                    balanceText.setVisibility(View.VISIBLE);
                    // For "PUC" customers the balance request is the one that ends
                    // pull-to-refresh, so its failure must also stop the spinner.
                    if (brand != null && brand.equals("PUC")) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                case "SUB_TOPUP_STATUS_GET":
                    refreshLayout.setRefreshing(false);
                    break;
                case "SUB_TOPUP_DIRECT_CHARGE_SET":
                    balanceLoader.setVisibility(View.INVISIBLE);
                    balanceText.setVisibility(View.VISIBLE);
                    ErrorDisplay.showError(getContext(), data);
                    break;
                case "SUB_TOPUP_VOUCHER_SET":
                    ErrorDisplay.showError(getContext(), data);
                    break;
                default:
                    break;
            }
        } else {
            // The retry is passed to refreshLogin as a Runnable, so retryRequest sees the same
            // sub-action tag that failed.
            Runnable onSuccess = () -> retryRequest(subAction);
            AuthManager.getInstance().refreshLogin(getContext(), onSuccess);
        }
    }

    /**
     * Re-issues the failed load with showLoader and force both true, after calling onFreshData,
     * except for banners, which are reloaded without it. Tags that are not listed, such as the
     * direct-charge and voucher actions, are not retried here; the direct charge retries itself in
     * its own callback.
     */
    private void retryRequest(final String subAction) {
        switch (subAction) {
            case "SUB_BALANCE_DATA_GET":
                onFreshData();
                loadBalance(true, true);
                break;
            case "SUB_CONSUMPTION_DATA_GET":
                onFreshData();
                loadConsumption(true, true);
                break;
            case "SUB_MARKETING_BANNER":
                loadBanners(true);
                break;
            case "SUB_FLATRATES_GET":
                onFreshData();
                loadFlatrates(true, true);
                break;
            case "SUB_TOPUP_STATUS_GET":
                onFreshData();
                loadTopupStatus(true, true);
                break;
            case "SUB_PAYMENT_DATA_GET":
                onFreshData();
                loadPayment(true, true);
                break;
            default:
                break;
        }
    }

    /**
     * Callback for the balance request. onStart shows the spinner only on a first load. onNext
     * reveals the balance text, applies the data when the status is below 400, and for "PUC"
     * customers also ends pull-to-refresh and runs onLoginCheck.
     */
    @NonNull
    public final ApiCallback<Result<BalanceData>> createBalanceCallback(final String subAction) {
        return new ApiCallback<Result<BalanceData>>(getContext(), subAction, this) {

            @Override
            public void onNext(final Result<BalanceData> result) {
                // Stays false when the result, its response or the status is bad. In those cases
                // the "PUC" spinner-stop and login check below still run.
                boolean isCached = false;
                super.onNext(result);

                // The text is revealed before the status is checked, so an error response also
                // replaces the spinner.
                balanceText.setVisibility(View.VISIBLE);
                balanceLoader.setVisibility(View.GONE);
                final String brand = SessionManager.getInstance().getCustomerType(getCallbackContext());
                if (brand != null && brand.equals("PUC")) {
                    // Only "PUC" customers see the action button and emptyView; for other types
                    // both stay hidden, as onCreateView left them.
                    actionButton.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                if (result != null && result.response() != null) {
                    final int statusCode = result.response().code();
                    // Every status below 400 counts as success, including redirects, and the body
                    // is read as BalanceData.
                    if (statusCode < 400) {
                        final BalanceData paymentData = result.response().body();
                        isCached = paymentData.isCached();
                        applyBalanceData(paymentData);
                        if (!paymentData.isCached()) {
                            onFreshData();
                        } else {
                            onCachedData();
                        }
                    } else {
                        final RequestData data = ErrorMessages.toRequestData(result);
                        // The real status code is forwarded, so a 401 here goes through
                        // refreshLogin and then retryRequest reloads the balance.
                        onRequestError(getCallbackContext(), statusCode, data, "SUB_BALANCE_DATA_GET");
                    }
                }
                // A cached result does not end the refresh or run the login check; only a
                // non-cached or failed response does.
                if (isCached == false) {
                    if (brand != null && brand.equals("PUC")) {
                        refreshLayout.setRefreshing(false);
                        onLoginCheck();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner appears only while the balance text is hidden, that is, before the
                // first balance arrived or during a direct charge.
                if (balanceText.getVisibility() != View.VISIBLE) {
                    balanceLoader.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Callback for the consumption request. It hides the placeholder, decides whether the
     * summaries changed, stores the body in SessionManager and rebinds the grid. It then reports
     * cached or fresh data, with a null body counted as fresh.
     */
    @NonNull
    public final ApiCallback<Result<ConsumptionData>> createConsumptionCallback(final String subAction) {
        return new ApiCallback<Result<ConsumptionData>>(getContext(), subAction, this) {
            @Override
            public void onNext(final Result<ConsumptionData> result) {
                super.onNext(result);
                consumptionEmpty.setVisibility(View.GONE);

                if (result != null && result.response() != null) {
                    final int statusCode = result.response().code();
                    // isChanged starts true and only becomes false when the stored object is the
                    // very instance in the response body and every summary entry equals its
                    // counterpart at the same index. The loop walks the stored list's size.
                    boolean isChanged = true;
                    if (statusCode < 400) {
                        final ConsumptionData consumptionData = SessionManager.getInstance().getConsumptionData();
                        // prüfe ob consumptionSummary sich geändert hat
                        if (consumptionData != null) {
                            final ConsumptionData newConsumptionData = SessionManager.getInstance().getConsumptionData();
                            if (newConsumptionData != null && result.response().body() != null) {
                                final ConsumptionData updatedConsumptionData = result.response().body();
                                if (newConsumptionData == updatedConsumptionData) {
                                    for (int i = 0; i < newConsumptionData.getConsumptionSummaryData().size(); i++) {
                                        final ConsumptionSummaryData oldValue = newConsumptionData.getConsumptionSummaryData().get(i);
                                        final ConsumptionSummaryData newValue = updatedConsumptionData.getConsumptionSummaryData().get(i);
                                        if (oldValue.equals(newValue) == false) {
                                            isChanged = true;
                                            break;
                                        } else {
                                            isChanged = false;
                                        }
                                    }
                                }
                            }
                        }

                        // The body is stored before binding, because bindConsumption reads its
                        // data from SessionManager rather than from the response.
                        final ConsumptionData data = result.response().body();
                        if (data != null) {
                            SessionManager.getInstance().setConsumptionData(data);
                            bindConsumption(isChanged);
                        } else {
                            m.a.a.c("DashboardStateFragment: ConsumptionData for TachoRecycler is null");
                        }

                        if (data != null && data.isCached()) {
                            onCachedData();
                        } else {
                            onFreshData();
                        }


                    } else {
                        // Errors pass null RequestData; apart from a 401 login retry,
                        // onRequestError only hides the placeholder for this sub-action.
                        onRequestError(getCallbackContext(), statusCode, null, "SUB_CONSUMPTION_DATA_GET");
                    }
                }
            }
        };
    }

    /**
     * Callback for the banner request. It turns each SingleBannerData that has an image src into a
     * BannerItem, replaces the adapter items, starts the entrance animation and rotation when
     * needed, and sets the pager and tab visibility from the count. Entries without an image or
     * src are dropped, so banners can be shorter than the response list.
     */
    public final ApiCallback<Result<MarketingBannerData>> createBannerCallback(final String subAction) {
        return new ApiCallback<Result<MarketingBannerData>>(getContext(), subAction, this) {
            @Override
            public void onNext(final Result<MarketingBannerData> result) {
                super.onNext(result);
                if (result != null && result.response() != null) {
                    final int statusCode = result.response().code();
                    if (statusCode < 400) {
                        final ArrayList<SingleBannerData> bannerList = result.response().body().getBannerList();
                        banners = new ArrayList<>();
                        for (int i = 0; i < bannerList.size(); i++) {
                            final SingleBannerData bannerData = bannerList.get(i);
                            final BannerItem bannerItem = new BannerItem();
                            if (bannerData.getBannerImage() != null && bannerData.getBannerImage().getSrc() != null) {
                                // The image URL is the stored APP_CORE_URL (an empty string if
                                // unset) plus src without its first "/". For example, a core of
                                // "base/" and a src of "/img/a.png" give "base/img/a.png".
                                final String coreUrl = PreferencesHelper.getString(getCallbackContext(), "APP_CORE_URL", "");
                                String src = bannerData.getBannerImage().getSrc();
                                if (src.startsWith("/")) {
                                    src = src.replaceFirst("/", "");
                                }
                                bannerItem.setImageUrl(coreUrl + src);
                                bannerItem.setType(bannerData.getType());
                                bannerItem.setTargetUrl(bannerData.getUrl());
                                // With promo data, the tracking id, consent flags and headline
                                // come from the promo. Without it, only the plain tracking value
                                // of the banner is used.
                                if (bannerData.getBannerPromo() != null) {
                                    bannerItem.setContext(bannerData.getBannerPromo().getContext());
                                    bannerItem.setTrackingId(bannerData.getBannerPromo().getId());
                                    bannerItem.setDetailUrl(bannerData.getBannerPromo().getDetailUrl());
                                    bannerItem.setProductTarget(bannerData.getBannerPromo().getProductTarget());
                                    bannerItem.setAdConsent(bannerData.getBannerPromo().isAdConsent());
                                    bannerItem.setAdConsentRequiredBew(bannerData.getBannerPromo().isAdConsentRequiredBew());
                                    bannerItem.setAdConsentRequiredDat(bannerData.getBannerPromo().isAdConsentRequiredDat());
                                    bannerItem.setAdConsentHeadline(bannerData.getBannerPromo().getAdConsentHeadline());
                                    bannerItem.setAdConsentSubline(bannerData.getBannerPromo().getAdConsentSubline());
                                    bannerItem.setPromoContext(bannerData.getBannerPromo().getContext());
                                } else {
                                    bannerItem.setTrackingId(bannerData.getTracking());
                                }
                                banners.add(bannerItem);
                            }
                        }

                        // getCount is read before the items are replaced. If the adapter already
                        // showed more than one banner and the new list has the same size, the
                        // items are swapped without re-running startBannerAnimation; otherwise the
                        // animation runs when at least one banner arrived.
                        if (bannerAdapter.getCount() > 1 && bannerAdapter.getCount() == banners.size()) {
                            bannerAdapter.setItems(banners);
                        } else {
                            bannerAdapter.setItems(banners);
                            if (banners.size() > 0) {
                                startBannerAnimation();
                            }
                        }
                        // Rotation starts only with two or more banners; startBannerTimer first
                        // cancels any running timer, so repeated responses do not stack timers.
                        if (banners.size() > 1) {
                            startBannerTimer();
                        }

                        // With 0 banners the pager and tabs are hidden, with 1 only the pager is
                        // shown, and with 2 or more both are shown.
                        if (banners.size() == 0) {
                            bannerPager.setVisibility(View.GONE);
                            bannerTabs.setVisibility(View.GONE);
                        } else if (banners.size() == 1) {
                            bannerPager.setVisibility(View.VISIBLE);
                            bannerTabs.setVisibility(View.GONE);
                        } else {
                            bannerPager.setVisibility(View.VISIBLE);
                            bannerTabs.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A 404 only triggers a new layout pass of the pager before the normal
                        // error routing. onRequestError has no case for this sub-action, so it
                        // only hides the placeholder or retries on a 401.
                        if (statusCode == 404) {
                            bannerPager.requestLayout();
                        }
                        onRequestError(getCallbackContext(), statusCode, null, "SUB_MARKETING_BANNER");
                    }
                }
            }
        };
    }

    /**
     * Touch handler for the voucher button. ACTION_DOWN sets the arrowRight drawable and returns
     * false, so the button still shows its pressed state. ACTION_UP calls performClick on v and
     * consumes the event, so the click listener runs only through this call. Every other action
     * sets arrowDown.
     */
    private boolean onTopupTouch(final View buttonView, final View v, final MotionEvent event) {
        Drawable arrowRight = ContextCompat.getDrawable(getContext(), 2131230911);
        Drawable arrowDown = ContextCompat.getDrawable(getContext(), 2131230910);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // PRESSED
                ((Button) buttonView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowRight, null);
                return false;
            case MotionEvent.ACTION_UP:
                // RELEASED
                v.performClick();
                return true;
        }
        ((Button) buttonView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowDown, null);
        return false;
    }

    /**
     * Records the overlay view in tracking, then opens TopupVoucherFragment with the bundle that
     * bindTopupViews prepared.
     */
    private void onTopupVoucherClick(final Bundle data, final View v) {
        TrackingManager.getInstance(getActivity()).trackView("status:topup with code", "overlay");
        NavigationManager.INSTANCE.showFragment(getActivity(), TopupVoucherFragment.class, data);
    }

    /**
     * Same press pattern as onTopupTouch, but the end icon is set on autoTopupTitle, while the row
     * itself receives performClick.
     */
    private boolean onAutoTopupTouch(final View view, final MotionEvent event) {
        Drawable pressedDrawable = ContextCompat.getDrawable(getContext(), 2131230911);
        Drawable drawable = ContextCompat.getDrawable(getContext(), 2131230910);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // PRESSED
                autoTopupTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, pressedDrawable, null);
                return false;
            case MotionEvent.ACTION_UP:
                // RELEASED
                view.performClick();
                return true;
        }
        autoTopupTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        return false;
    }

    /**
     * With payment type "none", shows a dialog asking the user to set up a payment method, using
     * one set of strings for the "MMO" type and another for the rest; the listener from
     * bindTopupStatus handles its buttons. Otherwise it records tracking and opens
     * ChargeComfortFragment with the back target, SUB_CONTENT 62 and actionBarButton 2.
     */
    private void onAutoTopupClick(final PaymentData payment, final String brand, final DialogManager.OnDialogButtonClickListener listener, final View buttonView) {
        if (payment.getType().equals("none")) {
            String dashboard_hint_payment_title;
            String dashboard_hint_payment_message;
            String dashboard_hint_payment_button_active_payment;
            String dashboard_hint_payment_button_cancel;
            if (!TextUtils.isEmpty(brand) && brand.equals("MMO")) {
                dashboard_hint_payment_title = getActivity().getString(2131886351);
                dashboard_hint_payment_message = getActivity().getString(2131886350);
                dashboard_hint_payment_button_active_payment = getActivity().getString(2131886348);
                dashboard_hint_payment_button_cancel = getActivity().getString(2131886349);
            } else {
                dashboard_hint_payment_title = getActivity().getString(2131886476);
                dashboard_hint_payment_message = getActivity().getString(2131886474);
                dashboard_hint_payment_button_active_payment = getActivity().getString(2131886468);
                dashboard_hint_payment_button_cancel = getActivity().getString(2131886471);
            }
            // Each string is looked up with its own text as both key and default, so the resource
            // text is used when LocalizedStringProvider has no entry.
            final String title2 = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_hint_payment_title, dashboard_hint_payment_title);
            final String message2 = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_hint_payment_message, dashboard_hint_payment_message);
            final String negativeButtonText2 = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_hint_payment_button_cancel, dashboard_hint_payment_button_cancel);
            final String positiveButtonText2 = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_hint_payment_button_active_payment, dashboard_hint_payment_button_active_payment);

            final DialogManager.BundleBuilder builder = new DialogManager.BundleBuilder();
            builder.setTitle(title2);
            builder.setMessage(message2);
            builder.setPositiveButton(positiveButtonText2);
            builder.setNegativeButton(negativeButtonText2);
            final Bundle data = builder.build();

            DialogManager.showDialog(getActivity(), data, listener);
        } else {
            final Bundle data = new Bundle();
            data.putString("BACK_TARGET", "DashboardStateFragment");
            data.putInt("SUB_CONTENT", 62);
            data.putInt("actionBarButton", 2);
            TrackingManager.getInstance(getActivity()).trackView("status:auto topup", "overlay");
            NavigationManager.INSTANCE.showFragment(getActivity(), ChargeComfortFragment.class, data);
        }
    }

    /**
     * Replaces any running timer with one that ticks every 5 seconds, first tick after 5 seconds.
     * Each tick moves the pager one page forward on the main thread. The subscriber's onCompleted
     * and onError only log.
     */
    public final void startBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.unsubscribe();
        }
        bannerTimer = Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        m.a.a.a("banner onCompleted");
                    }

                    @Override
                    public void onError(final Throwable e) {
                        m.a.a.a("banner onError");
                    }

                    @Override
                    public void onNext(final Long value) {
                        // The next index is computed from the current page at each tick, so a
                        // manual swipe changes where the next tick continues from.
                        final int nextPage = bannerPager.getCurrentItem() + 1;
                        bannerPager.setCurrentItem(nextPage);
                    }
                });
    }

    /**
     * Switches the navigation to tab index 2 through NavigationManager.
     */
    private void onActionButtonClick(final View v) {
        NavigationManager.INSTANCE.selectTab(getContext(), 2);
    }

    private void onBalanceClick(final View v) {
        UiUtils.handleBalanceClick(getActivity());
    }

    /**
     * Receives the amount that bindTopupStatus bound to this view, and shows the confirmation or
     * set-up dialog for it.
     */
    private void onTopupAmountClick(final int value, final View view) {
        showTopupDialog(value);
    }

    /**
     * Each load* method runs only while logged in. The registered tag becomes the callback's
     * sub-action. With force false, the ElraliaApiService call receives null instead of the callback.
     */
    public final void loadTopupStatus(final boolean showLoader, final boolean force) {
        // The user id is read before the login check; when logged out, nothing is registered or
        // run.
        final String userId = SessionManager.getInstance().getUserId(getContext());
        if (AuthManager.getInstance().isLoggedIn(getContext())) {
            // Called once per issued request, so a refreshAll that runs several loads calls it
            // several times.
            onLoadStarted();
            final ApiCallback<Result<TopupStatusData>> callback = createTopupStatusCallback(requestHelper.register(this, "SUB_TOPUP_STATUS_GET"));
            final Observable<Result<TopupStatusData>> topupStatusCall = ElraliaApiService.getInstance().getTopupStatus(userId, force ? callback : null);
            // RequestHelper runs the call with this callback and receives the showLoader flag;
            // force only decides whether the service call itself gets the callback.
            requestHelper.execute(topupStatusCall, callback, showLoader);
        }
    }

    /**
     * Same flow as loadTopupStatus under the tag SUB_BALANCE_DATA_GET; the callback fills the
     * balance header. directTopup success calls it with force false.
     */
    public final void loadBalance(final boolean showLoader, final boolean force) {
        final String userId = SessionManager.getInstance().getUserId(getContext());
        if (AuthManager.getInstance().isLoggedIn(getContext())) {
            onLoadStarted();
            final ApiCallback<Result<BalanceData>> callback = createBalanceCallback(requestHelper.register(this, "SUB_BALANCE_DATA_GET"));
            final Observable<Result<BalanceData>> balanceCall = ElraliaApiService.getInstance().getBalance(userId, force ? callback : null);
            requestHelper.execute(balanceCall, callback, showLoader);
        }
    }

    /**
     * Unlike the other loads, it has no login check, no onLoadStarted call, and always passes the
     * callback to the service. Banners are therefore requested even when the user is logged out.
     */
    public final void loadBanners(final boolean showProgress) {
        final String userId = SessionManager.getInstance().getUserId(getContext());
        ApiCallback<Result<MarketingBannerData>> callback = createBannerCallback(requestHelper.register(this, "SUB_MARKETING_BANNER"));
        Observable<Result<MarketingBannerData>> call = ElraliaApiService.getInstance().getMarketingBanner(userId, callback);
        requestHelper.execute(call, callback, showProgress);
    }

    /**
     * Same flow under the tag SUB_CONSUMPTION_DATA_GET. bindFlatrates calls it with force false
     * when no consumption data is stored yet.
     */
    public final void loadConsumption(final boolean showLoader, final boolean force) {
        final String userId = SessionManager.getInstance().getUserId(getContext());
        if (AuthManager.getInstance().isLoggedIn(getContext())) {
            onLoadStarted();

            final ApiCallback<Result<ConsumptionData>> callback = createConsumptionCallback(requestHelper.register(this, "SUB_CONSUMPTION_DATA_GET"));
            final Observable<Result<ConsumptionData>> consumptionCall = ElraliaApiService.getInstance().getConsumptions(userId, force ? callback : null);
            requestHelper.execute(consumptionCall, callback, showLoader);
        }
    }

    /**
     * Same flow under the tag SUB_FLATRATES_GET; the callback stores FlatratesData and runs
     * bindFlatrates.
     */
    public final void loadFlatrates(final boolean showLoader, final boolean force) {
        final String userId = SessionManager.getInstance().getUserId(getContext());
        if (AuthManager.getInstance().isLoggedIn(getContext())) {
            onLoadStarted();
            final ApiCallback<Result<FlatratesData>> callback = createFlatratesCallback(requestHelper.register(this, "SUB_FLATRATES_GET"));
            final Observable<Result<FlatratesData>> call = ElraliaApiService.getInstance().getFlatrates(userId, force ? callback : null);
            requestHelper.execute(call, callback, showLoader);
        }
    }


    /**
     * Same flow under the tag SUB_PAYMENT_DATA_GET. showTopupDialog calls it with force false when
     * no payment data is stored, and the dialog is not shown on that call.
     */
    public final void loadPayment(final boolean showLoader, final boolean force) {
        final String userId = SessionManager.getInstance().getUserId(getContext());
        if (AuthManager.getInstance().isLoggedIn(getContext())) {
            onLoadStarted();
            final ApiCallback<Result<PaymentData>> paymentCallback = createPaymentCallback(requestHelper.register(this, "SUB_PAYMENT_DATA_GET"));
            final Observable<Result<PaymentData>> paymentDataCall = ElraliaApiService.getInstance().getPaymentData(userId, force ? paymentCallback : null);
            requestHelper.execute(paymentDataCall, paymentCallback, showLoader);
        }
    }

    /**
     * Does nothing unless the adapter exists and holds at least one item. The onCreateView
     * placeholder exists to satisfy this check on the first display.
     */
    public final void startBannerAnimation() {
        if (bannerAdapter != null && bannerAdapter.getCount() > 0) {
            final e.g.a.a animator = e.g.a.a.a(bannerPager, bannerAdapter);
            animator.k(bannerTabs);
            animator.j(1000);
            ((e.g.a.b) animator).h();
        }
    }

    /**
     * Issues every dashboard request. Banners come first, then a non-animated scroll, then
     * onRefreshStarted. Payment and top-up status are loaded only for non-null, non-"PUC" types;
     * consumption, flatrates and balance are loaded for every type. Finally the reminder checks
     * run for the customer type.
     */
    public final void refreshAll(final boolean showLoader, final boolean force) {
        loadBanners(showLoader);

        // Runs before any response arrives; the callbacks later call scrollToContent with true
        // once the data is in.
        scrollToContent(rootView, contentView, false);

        final String brand = SessionManager.getInstance().getCustomerType(getContext());

        onRefreshStarted();
        // refresh payment data
        if (brand != null && brand.equals("PUC") == false) {
            // Payment is requested before top-up status, but both are asynchronous. If payment
            // data has not been stored when the top-up response lands, that callback hides the
            // top-up panel.
            loadPayment(showLoader, force);
        }

        loadConsumption(showLoader, force);
        loadFlatrates(showLoader, force);
        loadBalance(showLoader, force);
        if (brand != null && brand.equals("PUC") == false) {
            loadTopupStatus(showLoader, force);
        }
        // "PUC" runs checkReminders only. Every other type, null included, runs the low-balance
        // and paused-tariff checks.
        if (brand != null && brand.equals("PUC")) {
            ReminderManager.getInstance().checkReminders(getContext(), showLoader);
        } else {
            ReminderManager.getInstance().checkLowBalance(getContext(), showLoader);
            ReminderManager.getInstance().checkPausedTariff(getContext(), showLoader);
        }
    }

    /**
     * Called by the balance callback for "PUC" customers. With state 3 set and the fragment not
     * busy it scrolls to the content; otherwise, unless state 0 is set or a login is already
     * pending, it shows the login prompt.
     */
    public final void onLoginCheck() {
        if (isStateSet(3) && !isBusy()) {
            scrollToContent(rootView, contentView, true);
        } else if (!isStateSet(0) &&
                !AuthManager.getInstance().isLoginPending()) {
            showLoginPrompt(getContext(), null);
        }
    }

    /**
     * Opening the menu hides the consumption placeholder; closing it does not show it again.
     */
    @Override
    public void onMenuStateChanged(final boolean opened) {
        super.onMenuStateChanged(opened);

        if (opened) {
            consumptionEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for a direct charge. On success it tracks the event, reloads the balance without a
     * loader, shows the success dialog for 202 or an info dialog for other success codes, and
     * tells ReviewManager. A 401 refreshes the login and repeats the charge; other errors go to
     * onRequestError, which restores the balance text and shows the error.
     */
    @NonNull
    public final ApiCallback<Result<BalanceData>> createDirectTopupCallback(final String subAction, final int amount) {
        return new ApiCallback<Result<BalanceData>>(getContext(), subAction, this) {

            @Override
            public void onNext(final Result<BalanceData> result) {
                super.onNext(result);
                // inform user about top up

                if (result != null && result.response() != null) {
                    final int statusCode = result.response().code();
                    if (statusCode < 400) {

                        TrackingManager.getInstance(getCallbackContext()).trackEvent(TrackingState.topupDirectSuccessful);

                        // force false means the balance service call receives no callback; the
                        // callback is still passed to RequestHelper.execute.
                        loadBalance(false, false);

                        if (statusCode == 202) {
                            showSuccessDialog();
                        } else {
                            final String message = getActivity().getString(2131886390);
                            String message2 = LocalizedStringProvider.getInstance().getTextOrDefault(message, message);
                            showInfoDialog(getActivity(), message2, null);
                        }

                        ReviewManager.getInstance().onTopupSuccess(getActivity());
                    } else if (statusCode == 401) {
                        // The retry calls chargeDirect with showLoader true, so the confirmation
                        // tracking in chargeDirect is not recorded a second time.
                        final Runnable retry = () -> {
                            chargeDirect(amount, true);
                        };
                        AuthManager.getInstance().refreshLogin(getCallbackContext(), retry);
                    } else {
                        onRequestError(getCallbackContext(), statusCode, ErrorMessages.toRequestData(result), "SUB_TOPUP_DIRECT_CHARGE_SET");
                    }
                }

            }
        };
    }

    /**
     * Shows a brand logo unless the ImageView is missing or the branding equals the literal
     * compared below. For a branding "xyz", it reads the cached file "xyz_logo.jpg" if present.
     * Otherwise it requests a download to that name and decodes the bundled asset
     * "brand/xyz-logo.png" for this call. An IOException, for example a missing asset, is logged
     * and the image is left unchanged.
     */
    public final void loadBrandLogo() {
        final ImageView logoImage = (ImageView) rootView.findViewById(2131362047);
        if (logoImage == null) {
            return;
        }
        final String brand = SessionManager.getInstance().getBranding(getContext());
        if ("elralia".equals(brand)) {
            return;
        }
        try {
            final String logoPng = "{BRANDING}_logo.jpg".replace("{BRANDING}", brand);
            final File branding = new File(getContext().getCacheDir(), logoPng);
            InputStream inputStream;
            // On a first run the download is started before the asset is opened, and the asset is
            // shown meanwhile; a later call finds the cached file and decodes that instead.
            if (branding.exists() == false) {
                String logoUrl = getActivity().getString(2131886331).replace("{BRANDING}", brand);
                logoUrl = LocalizedStringProvider.getInstance().getText(logoUrl);
                UiUtils.downloadFile(getContext(), logoPng, null, logoUrl, null);

                inputStream = getContext().getAssets().open("brand/" + brand + "-logo.png");
            } else {
                inputStream = new FileInputStream(branding);
            }

            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            logoImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            // The view is made visible only after a successful decode; the catch path leaves its
            // visibility as it was.
            logoImage.setVisibility(View.VISIBLE);
        } catch (IOException ex) {
            m.a.a.c("error loading brand image from assets");
        }
    }

    /**
     * Runs when the page becomes visible: it resets the action bar, runs a forced refresh without
     * loaders and records the "status" content view.
     */
    @Override
    public void onPageShown() {
        super.onPageShown();
        setupActionBar(0, null, null, false, null);
        refreshAll(false, true);
        TrackingManager.getInstance(getContext()).trackView("status", "content");
    }

    /**
     * Size listener from BannerAdapter. It scales the reported width and height to the pager width
     * to get bannerHeight, reveals the container, and on the first display in the session animates
     * the pager to that height. It returns early while the pager has no child to measure.
     */
    @Override
    public void onBannerSizeChanged(final int width, final int height) {
        if (bannerPager == null || bannerPager.getChildAt(0) == null) {
            return;
        }
        bannerContainer.setVisibility(View.VISIBLE);
        // Scale stays 1 when width is 0, which avoids dividing by zero.
        float scale = 1;
        int pagerWidth = bannerPager.getChildAt(0).getMeasuredWidth();
        // When the first child has not been measured yet, the pager's own width is used instead.
        if (pagerWidth == 0) {
            pagerWidth = bannerPager.getWidth();
        }

        if (width != 0) {
            scale = (float)pagerWidth / (float)width;
        }
        // The height is computed only once. For example, with width 1000, height 400 and a pager
        // width of 1080, scale is 1.08 and bannerHeight becomes 432; later calls reuse 432.
        if (bannerHeight == 0) {
            bannerHeight = Math.round(height * scale);
        }
        // The session flag is set right after the animation, so later views and calls apply the
        // height without animating.
        if (SessionManager.getInstance().isBannerAnimated() == false) {
            if (getContext() != null) {
                final int animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                UiUtils.animateHeight(bannerPager, animDuration, bannerHeight);
            }
            SessionManager.getInstance().setBannerAnimated(true);


            if (banners.size() > 1) {
                bannerTabs.setVisibility(View.VISIBLE);
            } else {
                bannerTabs.setVisibility(View.INVISIBLE);
            }
        } else {
            bannerPager.getLayoutParams().height = bannerHeight;
        }
    }

    /**
     * Fills the balance header from the data. For a non-empty type other than "PUC" it uses one
     * hint title and shows a bonus line when the bonus is above 0; for "PUC" or an empty type it
     * uses the other title and hides the bonus. It returns early when detached, because
     * getActivity would be null.
     */
    public final void applyBalanceData(final BalanceData balanceData) {
        if (getActivity() == null) {
            return;
        }

        final String brand = SessionManager.getInstance().getCustomerType(getContext());
        String dashboard_data_hint_title;

        if (!TextUtils.isEmpty(brand) && !brand.equals("PUC")) {
            dashboard_data_hint_title = getActivity().getString(2131886328);

            if (balanceData.getBonus() > 0) {
                bonusText.setVisibility(View.VISIBLE);

                final String dashboard_data_bonus = getActivity().getString(2131886329);
                String dashboard_data_bonus2 = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_data_bonus, dashboard_data_bonus);
                // The localized bonus text has {AMOUNT} replaced by the formatted bonus; the
                // second formatAmount argument is true here and false in bindTopupStatus.
                dashboard_data_bonus2 = dashboard_data_bonus2.replace("{AMOUNT}", UiUtils.formatAmount(balanceData.getBonus(), true));

                bonusText.setTextContent(dashboard_data_bonus2);

            } else {
                bonusText.setVisibility(View.GONE);
            }
        } else {
            dashboard_data_hint_title = getActivity().getString(2131886377);
            bonusText.setVisibility(View.GONE);
        }

        dashboard_data_hint_title = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_data_hint_title, dashboard_data_hint_title);
        balanceHint.setTextContent(dashboard_data_hint_title);

        final String dashboard_data_balance_text = getActivity().getString(2131886324);

        String dashboard_data_balance_text2 = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_data_balance_text, dashboard_data_balance_text);
        dashboard_data_balance_text2 = dashboard_data_balance_text2.replace("{AMOUNT}", UiUtils.formatAmount(balanceData.getTotal(), true));
        balanceAmount.setTextContent(dashboard_data_balance_text2);

        // Starts from the first integer resource and switches to the second only when both the
        // flatrate and consumption adapters exist and hold 0 items.
        int textSize = getResources().getInteger(2131427335);

        if (flatrateList.getAdapter() != null) {
            if (flatrateList.getAdapter().getItemCount() == 0) {
                if (consumptionList.getAdapter() != null) {
                    if (consumptionList.getAdapter().getItemCount() == 0) {
                        textSize = getResources().getInteger(2131427334);
                    }
                }
            }
        }

        balanceAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

    }

    /**
     * Callback for the flatrate request. onNext shows the container and hides the loader before
     * checking the status, stores the body in SessionManager, rebinds it with bindFlatrates, and
     * reports cached or fresh data. onStart shows the loader only while the container is not
     * visible.
     */
    @NonNull
    public final ApiCallback<Result<FlatratesData>> createFlatratesCallback(final String subAction) {
        return new ApiCallback<Result<FlatratesData>>(getContext(), subAction, this) {
            @Override
            public void onNext(final Result<FlatratesData> result) {
                super.onNext(result);

                flatrateContainer.setVisibility(View.VISIBLE);
                flatrateLoader.setVisibility(View.GONE);

                if (result != null && result.response() != null) {
                    final int statusCode = result.response().code();
                    if (statusCode < 400) {
                        final FlatratesData flatratesData = result.response().body();
                        // Stored before bindFlatrates, because that method reads the data back
                        // from SessionManager.
                        SessionManager.getInstance().setFlatratesData(flatratesData);

                        bindFlatrates();

                        if (flatratesData.isCached() == false) {
                            onFreshData();
                        } else {
                            onCachedData();
                        }
                    } else {
                        onRequestError(getCallbackContext(), statusCode, ErrorMessages.toRequestData(result), "SUB_FLATRATES_GET");
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                if (flatrateContainer.getVisibility() != View.VISIBLE) {
                    flatrateLoader.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    /**
     * Rebuilds the flatrate list from the stored FlatratesData, refreshes the adapter and sets the
     * container visibility. It then appends a CycleItem for each individual cycle from the stored
     * consumption data, or requests consumption when none is stored yet.
     */
    public final void bindFlatrates() {

        if (flatrateList != null) {
            final FlatratesData flatratesData = SessionManager.getInstance().getFlatratesData();

            // listItems is cleared only when flatrate data is present; otherwise the previous
            // items stay in the list.
            if (flatratesData != null && flatratesData.getFlatrates() != null) {
                listItems.clear();
                for (int i = 0; i < flatratesData.getFlatrates().size(); i++) {
                    final SingleFlatrateData flatrateData = flatratesData.getFlatrates().get(i);
                    final FlatrateItem flatrateItem = new FlatrateItem();
                    flatrateItem.setData(getContext(), flatrateData);
                    listItems.add(flatrateItem);
                }
            }

            if (flatrateList.getAdapter() != null) {
                flatrateList.getAdapter().notifyDataSetChanged();
            }

            if (flatrateEmpty != null) {
                // flatrateEmpty is shown only when both the flatrate items and the consumption
                // adapter have entries, and is set to INVISIBLE otherwise.
                if (listItems.size() > 0 && consumptionAdapter.getItemCount() > 0) {
                    flatrateEmpty.setVisibility(View.VISIBLE);
                } else {
                    flatrateEmpty.setVisibility(View.INVISIBLE);
                }
            }

            // The first two branches both show the container, so in effect it is visible whenever
            // consumptionAdapter has items and gone otherwise.
            if (listItems.size() > 0 && consumptionAdapter.getItemCount() > 0) {
                flatrateContainer.setVisibility(View.VISIBLE);
            } else if (consumptionAdapter != null && consumptionAdapter.getItemCount() > 0) {
                flatrateContainer.setVisibility(View.VISIBLE);
            } else {
                flatrateContainer.setVisibility(View.GONE);
            }

        }

        // The cycle items go into the same listItems list after the notifyDataSetChanged call
        // above.
        final ConsumptionData consumption = SessionManager.getInstance().getConsumptionData();
        if (consumption != null) {
            final List<IndividualCycleData> individualCycleData = consumption.getIndividualCycleData();
            if (individualCycleData != null) {
                for (int i = 0; i < individualCycleData.size(); i++) {
                    final CycleItem cycleItem = new CycleItem();
                    cycleItem.setData(getContext(), individualCycleData.get(i));
                    listItems.add(cycleItem);
                }
            }
        } else {
            // With no stored consumption, it requests it with a loader and force false; that
            // response runs bindConsumption, not bindFlatrates.
            loadConsumption(true, false);
        }

    }

    /**
     * Shows the consumption grid when the stored summaries are non-empty and hides it otherwise.
     * The layout manager is replaced only when updateItems reports that the adapter changed, and
     * hasChange is passed on to that call.
     */
    public final void bindConsumption(boolean hasChange) {
        final ConsumptionData consumptionData = SessionManager.getInstance().getConsumptionData();

        if (consumptionList != null) {
            if (consumptionData != null && consumptionData.getConsumptionSummaryData() != null && consumptionData.getConsumptionSummaryData().size() > 0) {
                consumptionList.setVisibility(View.VISIBLE);
                // wir triggern nur dann einen update, wenn sich die menge der daten geaendert haben!
                if (consumptionAdapter.updateItems(consumptionData.getConsumptionSummaryData(), hasChange)) {

                    // Two-column grid. The first item spans both columns when the count is odd, so
                    // the remaining items pair up. For example, 3 summaries give item 0 a full row
                    // and items 1 and 2 a shared row, while 4 give two rows of two.
                    final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 0) {
                                if (consumptionData.getConsumptionSummaryData().size() % 2 == 0) {
                                    return 1;
                                } else {
                                    return 2;
                                }
                            } else {
                                return 1;
                            }
                        }
                    });
                    consumptionList.setLayoutManager(layoutManager);
                }
            } else {
                consumptionList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the dialog for a top-up amount. When a payment method is stored, it asks to confirm a
     * direct charge; with payment type "none" it shows "MMO" or set-up hints. The request code is
     * the amount as text, or "no_payment_mmo", and comes back as data in the listener. With no
     * stored payment data it only loads payment and shows nothing.
     */
    public void showTopupDialog(final int amount) {
        String dialogRequestCode = "" + amount;
        final PaymentData payment = SessionManager.getInstance().getPaymentData();
        final String brand = SessionManager.getInstance().getCustomerType(getContext());

        final DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(final Activity activity, final String data, final View view) {
                // Each case reads the payment captured when the dialog was built. The integer
                // division turns data "1550" into "15" for the cancel tracking value.
                switch (view.getId()) {
                    case 2131362145:
                        if (payment.getType().equals("none") == false) {
                            TrackingManager.getInstance(getContext()).trackEventValue(TrackingState.directTopupCancelOption, "" + Integer.parseInt(data) / 100);
                        } else {
                            // In the no-payment case, a data value of null skips this branch, and
                            // so does the "MMO" code; only a numeric code opens
                            // ChoosePaymentFragment.
                            if (data != null && data.equals("no_payment_mmo") == false) {
                                Bundle extras = new Bundle();
                                extras.putString("BACK_TARGET", "DashboardStateFragment");
                                extras.putInt("SUB_CONTENT", 11);
                                extras.putInt("actionBarButton", 2);

                                TrackingManager.getInstance(activity).trackView("status:direct topup:set up payment method", "overlay");
                                NavigationManager.INSTANCE.showFragment(getActivity(), ChoosePaymentFragment.class, extras);
                            }
                        }
                        break;
                    case 2131362147:
                        if (payment.getType().equals("none") == false) {
                            // With a payment method, this button charges the parsed amount, and
                            // showLoader false also records the confirmation view in chargeDirect.
                            chargeDirect(Integer.parseInt(data), false);
                        } else {
                            if (data != null) {
                                // Without a payment method, "MMO" customers get an info message,
                                // and other customers are sent to ChargePaypalFragment with the
                                // amount parsed back from the request code.
                                if (data.equals("no_payment_mmo")) {
                                    final String dashboard_hint_mmo_contract = getActivity().getString(2131886478);
                                    String mmoMessage = LocalizedStringProvider.getInstance().getText(dashboard_hint_mmo_contract);
                                    UiUtils.showMessage(activity, UiUtils.buildMessage(getContext(), mmoMessage, true));
                                } else {
                                    final int amount = Integer.parseInt(data);
                                    Bundle extras = new Bundle();
                                    extras.putInt("amount", amount);
                                    extras.putString("BACK_TARGET", "DashboardStateFragment");
                                    extras.putInt("SUB_CONTENT", 73);
                                    extras.putInt("actionBarButton", 2);

                                    TrackingManager.getInstance(getActivity()).trackView("status:direct topup:paypal", "overlay");
                                    NavigationManager.INSTANCE.showFragment(getActivity(), ChargePaypalFragment.class, extras);
                                }
                            }

                        }
                        break;
                    case 2131362148:
                        if (payment.getType().equals("none") == false) {
                            TrackingManager.getInstance(getContext()).trackEventValue(TrackingState.directTopupCancelOption, "" + Integer.parseInt(data) / 100);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDialogShown(final Activity activity, final Dialog dialog, final String data) {
            }
        };

        if (payment != null) {
            String dashboard_hint_title = "";
            String dashboard_hint_message = "";
            String dashboard_hint_button = "";
            String dashboard_hint_button2 = "";
            String dashboard_hint_button3 = null;

            // An empty payment type leaves every text as an empty string, and the dialog is still
            // built with those values.
            if (!TextUtils.isEmpty(payment.getType())) {
                if (payment.getType().equals("none") == false) {
                    dashboard_hint_title = getActivity().getString(2131886395);
                    switch (payment.getType()) {
                        case "cc":
                            dashboard_hint_message = getActivity().getString(2131886392);
                            break;
                        case "mmo":
                            dashboard_hint_message = getActivity().getString(2131886394);
                            break;
                        default:
                            dashboard_hint_message = getActivity().getString(2131886393);
                            break;
                    }
                    dashboard_hint_button = getActivity().getString(2131886389);
                    dashboard_hint_button2 = getActivity().getString(2131886388);
                    TrackingManager.getInstance(getContext()).trackView("status:direct topup", "overlay");
                } else {
                    if (!TextUtils.isEmpty(brand) && brand.equals("MMO")) {
                        dashboard_hint_title = getActivity().getString(2131886477);
                        dashboard_hint_message = getActivity().getString(2131886475);
                        dashboard_hint_button = getActivity().getString(2131886472);
                        dashboard_hint_button2 = getActivity().getString(2131886469);
                        dialogRequestCode = "no_payment_mmo";
                    } else {
                        dashboard_hint_title = getActivity().getString(2131886476);
                        dashboard_hint_message = getActivity().getString(2131886474);
                        // "PUA" customers get three buttons. The "negative" button gets the text
                        // for the "paypal" payment type only when the stored top-up status lists
                        // that type, and an empty text otherwise.
                        if("PUA".equals(brand)) {
                            dashboard_hint_button2 = getActivity().getString(2131886471);
                            dashboard_hint_button3 = getActivity().getString(2131886468);
                            if(SessionManager.getInstance().getTopupStatusData().getPaymentTypes().contains("paypal")) {
                                dashboard_hint_button = getActivity().getString(2131886470);
                            } else {
                                dashboard_hint_button = "";
                            }
                        } else {
                            dashboard_hint_button = getActivity().getString(2131886471);
                            dashboard_hint_button2 = getActivity().getString(2131886468);
                        }

                    }
                }
            }

            final String title = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_hint_title, dashboard_hint_title);
            // {AMOUNT} is always filled in. {IBAN}, {CCTYPE} and {CCNUMBER} are replaced only when
            // the payment data has a non-empty value, so an unmatched placeholder stays in the
            // text.
            String message = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_hint_message, dashboard_hint_message).replace("{AMOUNT}", "" + UiUtils.formatAmount(Integer.valueOf(amount), true));
            if (!TextUtils.isEmpty(payment.getIban())) {
                message = message.replace("{IBAN}", payment.getIban());
            }
            if (!TextUtils.isEmpty(payment.getCCprovider())) {
                message = message.replace("{CCTYPE}", payment.getCCprovider());
            }
            if (!TextUtils.isEmpty(payment.getCCnumber())) {
                message = message.replace("{CCNUMBER}", payment.getCCnumber());
            }
            final String negativeButtonText = LocalizedStringProvider.getInstance().getText(dashboard_hint_button);
            final String positiveButtonText = LocalizedStringProvider.getInstance().getText(dashboard_hint_button2);

            // The third button exists only on the "PUA" path; null leaves it unset in the builder.
            final String extraText = dashboard_hint_button3 != null ? LocalizedStringProvider.getInstance().getText(dashboard_hint_button3) : null;

            final DialogManager.BundleBuilder builder = new DialogManager.BundleBuilder();
            builder.setRequestCode(dialogRequestCode);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveButtonText);
            builder.setNegativeButton(negativeButtonText);
            builder.setThirdButton(extraText);
            final Bundle data = builder.build();

            DialogManager.showDialog(getActivity(), data, listener);
        } else {
            loadPayment(false, false);
        }
    }

    /**
     * Rebuilds the top-up panel with one TopupAmountView per stored top-up amount and sizes the
     * views to fit the window. It then wires the voucher button, looks up the auto top-up row
     * views, and sets the customer level label. It requires the stored TopupStatusData to be
     * non-null.
     */
    public final void bindTopupViews() {

        final ViewGroup panel = (ViewGroup) topupPanel;
        // Old views are removed and their listeners cleared before the list is replaced, so no
        // detached view keeps a reference to this fragment through a click listener.
        if (topupViews != null) {
            panel.removeAllViews();
            for (final View topupView : topupViews) {
                topupView.setOnClickListener(null);
            }
        }

        topupViews = new ArrayList<>();
        final List<Integer> topups = SessionManager.getInstance().getTopupStatusData().getTopups();
        final int numTopups = topups.size();
        double displayWidth = 0;
        if (getContext() != null) {
            final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // On versions above Q, the window bounds minus the left and right navigation-bar
                // and cutout insets are used; older versions use the default display size. Without
                // a context or WindowManager, the width stays 0.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    final WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
                    final Rect bounds = windowMetrics.getBounds();
                    final Insets insets = windowMetrics.getWindowInsets()
                            .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() |
                                    WindowInsets.Type.displayCutout());
                    int insetsWidth = insets.right + insets.left;
                    displayWidth = bounds.width() - insetsWidth;
                } else {
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    displayWidth = size.x;
                }
            }
        }

        int topupAmountWidth = 0;
        // With more than 3 amounts, each view gets a fixed width so three fit per row. For
        // example, a width of 1080 with dimensions of 48 and 16 gives (1080 - 96 - 32) / 3 = 317
        // pixels.
        if (numTopups > 3) {
            topupAmountWidth = ((int) displayWidth - getContext().getResources().getDimensionPixelSize(2131165311) * 2 - getContext().getResources().getDimensionPixelSize(2131165307) * 2) / 3;
        }

        for (int i = 0; i < numTopups; ++i) {
            final TopupAmountView topupView = new TopupAmountView(topupPanel.getContext());
            panel.addView(topupView);
            // The panel is a flexbox; views added above receive its layout params, and with 3 or
            // fewer amounts a different setting is applied instead of a fixed width.
            if (numTopups > 3) {
                ((FlexboxLayout.a) topupView.getLayoutParams()).b(topupAmountWidth);
            } else {
                ((FlexboxLayout.a) topupView.getLayoutParams()).a(3.0F);
            }

            topupViews.add(topupView);
        }

        // The voucher button's bundle is built once per bind and captured by its click lambda.
        final View topupVoucherButton = rootView.findViewById(2131362070);
        topupVoucherButton.setOnTouchListener((view, event) -> onTopupTouch(topupVoucherButton, view, event));
        final Bundle data = new Bundle();
        data.putString("BACK_TARGET", "DashboardStateFragment");
        data.putInt("SUB_CONTENT", 69);
        data.putInt("actionBarButton", 2);
        topupVoucherButton.setOnClickListener(view -> onTopupVoucherClick(data, view));

        // These are looked up here, so bindTopupStatus must call this method before it writes to
        // autoTopupTitle, autoTopupStatus or autoTopupRow.
        autoTopupTitle = (CustomTextView) rootView.findViewById(2131362072);
        autoTopupStatus = (CustomTextView) rootView.findViewById(2131362073);
        autoTopupRow = rootView.findViewById(2131362071);

        final CustomerLevel customerLevel = SessionManager.getInstance().getCustomerLevel();
        // BASIC and NONE hide the label; SILVER and GOLD get their own strings; any other level
        // starts from an empty string.
        if (customerLevel == CustomerLevel.BASIC || customerLevel == CustomerLevel.NONE) {
            levelText.setVisibility(View.GONE);
        } else {
            levelText.setVisibility(View.VISIBLE);
            String customerLevelString = "";
            if (customerLevel == CustomerLevel.SILVER) {
                customerLevelString = getActivity().getString(2131886909);
            } else if (customerLevel == CustomerLevel.GOLD) {
                customerLevelString = getActivity().getString(2131886910);
            }
            customerLevelString = LocalizedStringProvider.getInstance().getTextOrDefault(customerLevelString, customerLevelString);
            levelText.setTextContent(customerLevelString);
        }
    }

    /**
     * Starts a direct charge for amount. showLoader false marks the first, user-started attempt
     * and records tracking; the 401 retry passes true. The balance spinner replaces the balance
     * text until the following balance load or the error path restores it.
     */
    public final void chargeDirect(final int amount, final boolean showLoader) {
        if (showLoader == false) {
            TrackingManager.getInstance(getContext()).trackView("status:direct topup:confirmation", "overlay");
        }
        balanceLoader.setVisibility(View.VISIBLE);
        balanceText.setVisibility(View.INVISIBLE);
        final String userId = SessionManager.getInstance().getUserId(getContext());
        final ApiCallback<Result<BalanceData>> directTopupcall = createDirectTopupCallback(requestHelper.register(this, "SUB_TOPUP_DIRECT_CHARGE_SET"), amount);
        // The service call receives no callback; the response reaches directTopupcall through
        // RequestHelper.execute.
        final Observable<Result<RequestData>> directTopup = ElraliaApiService.getInstance().setTopupSingle(userId, amount, null);
        requestHelper.execute(directTopup, directTopupcall, showLoader);
    }

    /**
     * Renders the stored top-up status: the amount buttons, the auto top-up title and status text,
     * and the row's touch and click handlers. It runs only from the top-up status callback and
     * only after payment data was found, so payment is non-null here.
     */
    public final void bindTopupStatus() {
        final PaymentData payment = SessionManager.getInstance().getPaymentData();
        final TopupStatusData topupStatus = SessionManager.getInstance().getTopupStatusData();
        final String paymentType = SessionManager.getInstance().getCustomerType(getContext());

        if (topupStatus != null) {
            // Listener for the set-up dialog from onAutoTopupClick. Only one button id is handled,
            // and only when the payment type is "none": "MMO" customers get an info message and
            // other customers open ChoosePaymentFragment.
            final DialogManager.OnDialogButtonClickListener listener = new DialogManager.OnDialogButtonClickListener() {
                @Override
                public void onButtonClick(final Activity context, final String callType, final View view) {
                    switch (view.getId()) {
                        case 2131362147:
                            // user has no payment information
                            if (payment.getType().equals("none")) {
                                // Check if user is mmo
                                if (paymentType.equals("MMO")) {
                                    m.a.a.a("no payment for mmo user");
                                    final String autotopup_parental = getActivity().getString(2131886352);
                                    String mmoMessage = LocalizedStringProvider.getInstance().getTextOrDefault(autotopup_parental, autotopup_parental);
                                    UiUtils.showMessage(context, UiUtils.buildMessage(getContext(), mmoMessage, true));
                                } else {
                                    Bundle extras = new Bundle();
                                    extras.putString("BACK_TARGET", "DashboardStateFragment");
                                    extras.putInt("SUB_CONTENT", 11);
                                    extras.putInt("actionBarButton", 2);
                                    NavigationManager.INSTANCE.showFragment(getActivity(), ChoosePaymentFragment.class, extras);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onDialogShown(final Activity context, final Dialog thisDialog, final String callType) {
                }
            };

            bindTopupViews();

            final List<Integer> topups = topupStatus.getTopups();

            if (topups != null) {
                for (int i = 0; i < topups.size(); i++) {
                    // reverse the order so the view is finding the corresponding topup amount
                    if (topupViews != null && i < topupViews.size()) {

                        final int amount = topups.get(i);
                        // Amounts are assigned in reverse. For top-ups [5, 10, 20], the last view
                        // gets 5 and the first view gets 20. The i < topupViews.size() check
                        // guards against more amounts than views.
                        final View view = topupViews.get(topups.size() - 1 - i);

                        view.setVisibility(View.VISIBLE);

                        final CustomTextView amountView = (CustomTextView) view.findViewById(2131362048);
                        final String dashboard_hint_amount = getActivity().getString(2131886332);
                        String topupAmount = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_hint_amount, dashboard_hint_amount).replace("{AMOUNT}", "" + UiUtils.formatAmount(amount, false));
                        amountView.setTextContent(topupAmount);

                        // Each click lambda captures its own amount, so rebinding replaces the
                        // values cleanly.
                        view.setOnClickListener(v -> onTopupAmountClick(amount, v));
                    }
                }
            }

            String title = "";

            // Three titles: no auto top-up and no payment method; no auto top-up but a payment
            // method; or an auto top-up is active, which also shows the status line.
            if (TextUtils.isEmpty(topupStatus.getAutoTopupStatus()) && payment.getType().equals("none")) {
                title = getActivity().getString(2131886421);
                autoTopupStatus.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(topupStatus.getAutoTopupStatus())) {
                title = getActivity().getString(2131886422);
                autoTopupStatus.setVisibility(View.GONE);
            } else {
                title = getActivity().getString(2131886423);
                autoTopupStatus.setVisibility(View.VISIBLE);

                String dashboard_hint_auto_topup_status = "";
                // A payment type of "mmo" takes precedence over the auto top-up kind; an unknown
                // kind hides the status line and leaves its text empty.
                if (payment.getType().equals("mmo")) {
                    dashboard_hint_auto_topup_status = getActivity().getString(2131886424);
                } else if ("timed_monthly".equals(topupStatus.getAutoTopupStatus()) || "timed".equals(topupStatus.getAutoTopupStatus())) {
                    dashboard_hint_auto_topup_status = getActivity().getString(2131886426);
                } else if ("timed_date".equals(topupStatus.getAutoTopupStatus())) {
                    dashboard_hint_auto_topup_status = getActivity().getString(2131886427);
                } else if ("threshold".equals(topupStatus.getAutoTopupStatus())) {
                    dashboard_hint_auto_topup_status = getActivity().getString(2131886425);
                } else {
                    autoTopupStatus.setVisibility(View.GONE);
                }

                dashboard_hint_auto_topup_status = LocalizedStringProvider.getInstance().getTextOrDefault(dashboard_hint_auto_topup_status, dashboard_hint_auto_topup_status);
                // Placeholders are filled only for a non-empty text, and {THRESHOLD} is replaced
                // only when a threshold is present.
                if (TextUtils.isEmpty(dashboard_hint_auto_topup_status) == false) {
                    dashboard_hint_auto_topup_status = dashboard_hint_auto_topup_status.replace("{AMOUNT}", "" + UiUtils.formatAmount(topupStatus.getAutoTopupAmount(), true));
                    if (topupStatus.getAutoTopupThreshold() != null) {
                        dashboard_hint_auto_topup_status = dashboard_hint_auto_topup_status.replace("{THRESHOLD}", "" + UiUtils.formatAmount(topupStatus.getAutoTopupThreshold(), true));
                    }
                    autoTopupStatus.setTextContent(dashboard_hint_auto_topup_status);
                }

            }
            title = LocalizedStringProvider.getInstance().getTextOrDefault(title, title);
            autoTopupTitle.setTextContent(title);

            autoTopupRow.setOnTouchListener((view, event) -> onAutoTopupTouch(view, event));
            autoTopupRow.setOnClickListener(view -> onAutoTopupClick(payment, paymentType, listener, view));
        }
    }

    /**
     * Callback for the top-up status request. It stores the body, shows and binds the panel only
     * when payment data is already stored, and reports cached or fresh data. For non-cached or
     * failed results it ends pull-to-refresh and then scrolls to the content or prompts for login.
     */
    @NonNull
    public final ApiCallback<Result<TopupStatusData>> createTopupStatusCallback(final String subAction) {
        return new ApiCallback<Result<TopupStatusData>>(getContext(), subAction, this) {
            @Override
            public void onNext(final Result<TopupStatusData> result) {
                super.onNext(result);

                boolean isCached = false;

                // The spinner is hidden for every response, including errors and cached data.
                cycleProgress.setVisibility(View.GONE);

                if (result != null && result.response() != null) {
                    final int statusCode = result.response().code();
                    if (statusCode < 400) {
                        final TopupStatusData topupStatus = result.response().body();
                        isCached = topupStatus.isCached();
                        SessionManager.getInstance().setTopupStatusData(topupStatus);
                        // Payment data comes from a separate request. When it has not been stored
                        // yet, the panel and label stay hidden until a later top-up response.
                        if (SessionManager.getInstance().getPaymentData() != null) {
                            topupPanel.setVisibility(View.VISIBLE);
                            topupLabelView.setVisibility(View.VISIBLE);
                            bindTopupStatus();
                        } else {
                            topupPanel.setVisibility(View.GONE);
                            topupLabelView.setVisibility(View.GONE);
                        }

                        if (topupStatus.isCached() == false) {
                            onFreshData();
                        } else {
                            onCachedData();
                        }
                    } else {
                        final RequestData data = ErrorMessages.toRequestData(result);
                        onRequestError(getCallbackContext(), statusCode, data, "SUB_TOPUP_STATUS_GET");
                    }
                }

                // Only a cached result skips this step, so errors also stop the refresh spinner.
                // State 5 is used here, while onLoginCheck tests state 3.
                if (isCached == false) {
                    refreshLayout.setRefreshing(false);

                    if (isStateSet(5) && !isBusy()) {
                        scrollToContent(rootView, contentView, true);
                    } else if (!isStateSet(0) &&
                            !AuthManager.getInstance().isLoginPending()) {
                        showLoginPrompt(getCallbackContext(), null);
                    }
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner shows only while the panel is hidden, so refreshes with the panel
                // visible do not show it.
                if (topupPanel.getVisibility() != View.VISIBLE) {
                    cycleProgress.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * One-button dialog for a 202 direct charge, with localized title, message and button text and
     * no click listener.
     */
    public final void showSuccessDialog() {
        final String title = getActivity().getString(2131886398);
        final String message = getActivity().getString(2131886397);
        final String positiveButtonText = getActivity().getString(2131886396);
        final String title2 = LocalizedStringProvider.getInstance().getTextOrDefault(title, title);
        final String message2 = LocalizedStringProvider.getInstance().getTextOrDefault(message, message);
        final String positiveButtonText2 = LocalizedStringProvider.getInstance().getTextOrDefault(positiveButtonText, positiveButtonText);
        final DialogManager.BundleBuilder builder = new DialogManager.BundleBuilder();
        builder.setTitle(title2);
        builder.setMessage(message2);
        builder.setPositiveButton(positiveButtonText2);
        final Bundle data = builder.build();
        DialogManager.showDialog(getActivity(), data, null);
    }

    /**
     * Callback for the payment request. It only stores the PaymentData and reports cached or fresh
     * data; no view is bound here. The data is used by the next top-up status response, by
     * showTopupDialog and by the auto top-up handlers.
     */
    @NonNull
    public final ApiCallback<Result<PaymentData>> createPaymentCallback(final String subAction) {
        return new ApiCallback<Result<PaymentData>>(getContext(), subAction, this) {
            @Override
            public void onNext(final Result<PaymentData> result) {
                super.onNext(result);
                if (result != null && result.response() != null) {
                    final int statusCode = result.response().code();
                    if (statusCode < 400) {
                        final PaymentData paymentData = result.response().body();
                        SessionManager.getInstance().setPaymentData(paymentData);
                        if (!paymentData.isCached()) {
                            onFreshData();
                        } else {
                            onCachedData();
                        }
                    } else {
                        onRequestError(getCallbackContext(), statusCode, null, "SUB_PAYMENT_DATA_GET");
                    }
                }
            }
        };
    }
}
