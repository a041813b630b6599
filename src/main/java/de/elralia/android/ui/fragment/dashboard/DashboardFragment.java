/*
 * Drives the dashboard screen: it inflates a tab pager, shows a progress view, and on each resume
 * queues staggered API loads through a main-looper Handler keyed by message codes. Each load
 * builds an ApiCallback tagged with a subscription code from RequestHelper. The callbacks write
 * results into SessionManager and ContractStore, switch between the banner/loading view and the
 * tabbed content, and update the unread inbox badge. Failures go to onError, where a 401 refreshes
 * the session and then reruns the load matching the subscription code. Pending messages are
 * dropped in onPause, and the documents and customer subscriptions are cancelled in onStop.
 */
package de.elralia.android.ui.fragment.dashboard;

import app.service.ElraliaApiService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.CustomerData;
import de.elralia.android.model.apimodel.DocumentData;
import de.elralia.android.model.apimodel.DocumentsData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.TeavaroInfo;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.view.text.CustomTextView;

import media.image.loader.ImageLoader;

import common.app.lib.data.adapter.DashboardPagerAdapter;
import common.app.lib.data.manager.SessionManager;
import common.app.lib.data.manager.LocalizedStringProvider;
import common.app.lib.data.manager.AuthManager;
import common.app.lib.data.manager.RequestHelper;
import common.app.lib.data.manager.ApiCallback;
import de.elralia.android.model.singleton.DialogManager;
import common.app.lib.data.manager.ContractStore;
import common.app.lib.data.manager.TrackingManager;
import common.app.lib.data.storage.PreferencesHelper;
import common.app.lib.ui.base.BaseFragment;
import common.app.lib.ui.base.dialog.AccountDialogListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * Registers itself as the ErrorListener of every callback it creates, so all failed responses end
 * up in onError below.
 */
public class DashboardFragment extends BaseFragment implements ApiCallback.ErrorListener {

    public SmartTabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Container for the tabbed content; it is hidden when the view is created and made visible
     * only by showContent.
     */
    public View contentView;
    /**
     * Holds the banner and loading images that showBannerImages shows in place of the tabs.
     */
    public View loadingView;
    /**
     * Progress view that stays visible from view creation until the customer callback succeeds.
     */
    public View progressView;
    /**
     * Number of inbox documents whose ids are not in the stored known-id list. The documents
     * callback writes it, and prepareMenu reads it to draw the badge.
     */
    public long unreadCount;

    public RequestHelper requestHelper;
    /**
     * Built in onCreate on the main looper, so the load methods it triggers always run on the UI
     * thread.
     */
    public DashboardHandler handler;

    @Keep
    public static DashboardFragment newInstance(Context context, Bundle bundle) {
        // A null bundle is replaced with an empty one, so getArguments never returns null for a
        // fragment made here.
        Bundle args = bundle != null ? bundle : new Bundle();
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps message codes to loads: 1 loads Teavaro info, 2 documents, 3 customer data and 5
     * contract data. The default branch does nothing for any other code.
     */
    public static class DashboardHandler extends Handler {

        public final DashboardFragment fragment;

        public DashboardHandler(@NonNull Looper looper, DashboardFragment fragment) {
            super(looper);
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    fragment.loadTeavaroInfo();
                    break;
                case 2:
                    fragment.loadDocuments();
                    break;
                case 3:
                    fragment.loadCustomer();
                    break;
                case 5:
                    fragment.loadContract();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(Context context, int errCode, RequestData requestData, String subCode) {
        // Every error clears the shared loading flag. Only a 401 gets extra handling; every other
        // code just ends loading.
        RequestHelper.getInstance().setLoading(false);
        if (errCode == 401) {
            // The retry runs after the session refresh completes, and subCode decides which load
            // is repeated in retrySubscription.
            Runnable callback = () ->
                    retrySubscription(subCode);
            AuthManager.getInstance().refreshSession(getContext(), callback);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the toolbar account info as soon as the activity exists, before any data has
        // loaded.
        showAccountDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        requestHelper = RequestHelper.getInstance();
        // menuResId is a field inherited from BaseFragment; here it is assigned a literal resource
        // id value.
        menuResId = 2131623937;
        handler = new DashboardHandler(Looper.getMainLooper(), this);
    }

    public final void loadTeavaroInfo() {
        // Unlike the other loads, this one checks neither login nor the master number. It passes
        // the stored Teavaro id straight to the service.
        ApiCallback<Result<TeavaroInfo>> callback = createTeavaroCallback(requestHelper.createSubscriptionKey(this, "SUB_TEAVARO_INFO"));
        Observable<Result<TeavaroInfo>> observable = ElraliaApiService.getInstance().getTeavaroInfo(AuthManager.getInstance().getTeavaroId(getContext()));
        requestHelper.subscribe(observable, callback, false);
    }

    public final void loadDocuments() {
        SessionManager session = SessionManager.getInstance();
        String masterNo = session.getMasterNo(getContext());
        // When the user is logged out or the master number is empty, no request is made and no
        // callback fires, so views keep their current state.
        if (AuthManager.getInstance().isLoggedIn(getContext()) && !TextUtils.isEmpty(masterNo)) {
            ApiCallback<Result<DocumentsData>> callback = createDocumentsCallback(requestHelper.createSubscriptionKey(this, "SUB_DOCUMENT_LIST_GET"));
            Observable<Result<DocumentsData>> observable = ElraliaApiService.getInstance().getDocuments(masterNo, callback);
            requestHelper.subscribe(observable, callback, false);
        }
    }

    public final void loadCustomer() {
        SessionManager session = SessionManager.getInstance();
        String masterNo = session.getMasterNo(getContext());
        // Same guard as loadDocuments; without it no customer callback runs, so the progress view
        // is never hidden.
        if (AuthManager.getInstance().isLoggedIn(getContext()) && !TextUtils.isEmpty(masterNo)) {
            ApiCallback<Result<CustomerData>> callback = createCustomerCallback(requestHelper.createSubscriptionKey(this, "SUB_CUSTOMER_DATA_GET"));
            Observable<Result<CustomerData>> observableCus = ElraliaApiService.getInstance().getCustomerData(masterNo, callback);
            requestHelper.subscribe(observableCus, callback, false);
        }
    }

    public final void loadContract() {
        SessionManager session = SessionManager.getInstance();
        String masterNo = session.getMasterNo(getContext());
        // Same guard; this load is reached only through message 5, which checkSimPassivation
        // posts.
        if (AuthManager.getInstance().isLoggedIn(getContext()) && !TextUtils.isEmpty(masterNo)) {
            ApiCallback<Result<ContractSimData>> callback = createContractCallback(requestHelper.createSubscriptionKey(this, "SUB_CONTRACT_DATA_GET"));
            Observable<Result<ContractSimData>> observable = ElraliaApiService.getInstance().getContractData(masterNo, callback);
            requestHelper.subscribe(observable, callback, false);
        }
    }

//-------CALLBACKS---------------------------------------------------------------------------------

    public final ApiCallback<Result<TeavaroInfo>> createTeavaroCallback(String subCode) {
        return new ApiCallback<Result<TeavaroInfo>>(getContext(), subCode, this) {
            @Override
            public void onNext(Result<TeavaroInfo> teavaroInfoResult) {
                super.onNext(teavaroInfoResult);
                // Success here means a body is present, and the status code is not checked, unlike
                // the other callbacks.
                if (teavaroInfoResult != null && teavaroInfoResult.response() != null && teavaroInfoResult.response().body() != null) {
                    AuthManager.getInstance().saveTeavaroIdentifier(getCallbackContext(), teavaroInfoResult.response().body().getIdentifier());
                    TeavaroInfo.Values data = teavaroInfoResult.response().body().getNotifications();
                    boolean liOM = data.isLiOM();
                    boolean liOPT = data.isLiOPT();
                    // The condition parses as (liOM && liOPT) || no activity. Either way loading
                    // simply ends: with both flags set no dialog is needed, and without an
                    // activity none can be shown.
                    if (liOM && liOPT || getActivity() == null) {
                        RequestHelper.getInstance().setLoading(false);
                    } else if (getActivity().getSupportFragmentManager().findFragmentByTag("ConsentInfoFragment") == null) {
                        DialogManager.getInstance().showFragment((AppCompatActivity) getCallbackContext(), "ConsentInfoFragment", 85, androidx.biometric.R.id.content, 0, true, null);
                    }
                } else if (teavaroInfoResult != null && teavaroInfoResult.response() != null) {
                    int errorCode = teavaroInfoResult.response().code();
                    DashboardFragment.this.onError(getCallbackContext(), errorCode, null, "SUB_TEAVARO_INFO");
                }
            }
        };
    }

    public final ApiCallback<Result<DocumentsData>> createDocumentsCallback(String subCode) {
        return new ApiCallback<Result<DocumentsData>>(getContext(), subCode, this) {
            @Override
            public void onNext(Result<DocumentsData> invoiceInfoResult) {
                super.onNext(invoiceInfoResult);
                if (invoiceInfoResult != null && invoiceInfoResult.response() != null) {
                    int code = invoiceInfoResult.response().code();
                    // 200, 201 and 204 count as success. A 204 may carry a null body, which
                    // countUnreadDocuments turns into 0.
                    if (code == 200 || code == 201 || code == 204) {
                        DocumentsData invoice = invoiceInfoResult.response().body();
                        unreadCount = countUnreadDocuments(invoice);

                        if (baseActivity != null) {
                            // Invalidating the options menu makes prepareMenu run again, which
                            // redraws the inbox badge with the new count.
                            baseActivity.supportInvalidateOptionsMenu();
                        }
                    } else {
                        DashboardFragment.this.onError(getCallbackContext(), code, null, "SUB_DOCUMENT_LIST_GET");
                    }
                }
            }
        };
    }

    public final ApiCallback<Result<CustomerData>> createCustomerCallback(String subCode) {
        return new ApiCallback<Result<CustomerData>>(getContext(), subCode, this) {
            @Override
            public void onNext(Result<CustomerData> customerResult) {
                super.onNext(customerResult);
                if (customerResult != null && customerResult.response() != null) {
                    int code = customerResult.response().code();
                    if (code == 200 || code == 201 || code == 204) {
                        CustomerData customer = customerResult.response().body();
                        SessionManager session = SessionManager.getInstance();
                        // The customer is stored even when the body is null, while the avatar id
                        // and URL are saved only when a customer is present.
                        session.setCustomerData(customer);
                        if (customer != null) {
                            session.saveAvatarId(getCallbackContext(), customer.getAvatarId());
                            session.saveAvatarUrl(getCallbackContext(), customer.getAvatarUrl());
                        }
                        FragmentManager fm = DashboardFragment.this.getParentFragmentManager();
                        // The toolbar is reset only when the parent back stack is empty, so a
                        // screen pushed on top keeps its own toolbar.
                        if (fm != null && fm.getBackStackEntryCount() == 0) {
                            showAccountDialog();
                        }
                        List<String> bpPointer = session.getRoles();
                        // Users holding the myterminated role see the banner images instead of the
                        // tabs; everyone else gets the tabbed content.
                        if (bpPointer != null && bpPointer.contains("myterminated")) {
                            showBannerImages();
                        } else {
                            showContent();
                        }

                        // Runs after the view choice and may queue a contract load through the
                        // handler.
                        checkSimPassivation();
                        // The progress view is hidden only on this success path; on an error code
                        // it stays visible.
                        progressView.setVisibility(View.GONE);

                    } else {
                        DashboardFragment.this.onError(getCallbackContext(), code, null, "SUB_CUSTOMER_DATA_GET");
                    }
                }

            }
        };
    }

    public final ApiCallback<Result<ContractSimData>> createContractCallback(String subCode) {
        return new ApiCallback<Result<ContractSimData>>(getContext(), subCode, this) {
            @Override
            public void onNext(Result<ContractSimData> contractSimDataResult) {
                super.onNext(contractSimDataResult);
                if (contractSimDataResult != null && contractSimDataResult.response() != null) {
                    int code = contractSimDataResult.response().code();
                    if (code == 200 || code == 201 || code == 204) {

                        ContractSimData customer = contractSimDataResult.response().body();
                        SessionManager.getInstance().setContractSimData(customer);
                        String tempID = contractSimDataResult.response().body().getContractId();
                        // Besides the session copy, the contract id is also kept in ContractStore.
                        ContractStore.INSTANCE.setContractId(tempID);
                        // Re-applies the toolbar account info once contract data has been stored.
                        showAccountDialog();

                    } else {
                        DashboardFragment.this.onError(getCallbackContext(), code, null, "SUB_CONTRACT_DATA_GET");
                    }
                }

            }
        };
    }

//-------UI----------------------------------------------------------------------------------------

    public final void checkSimPassivation() {
        List<String> roles = SessionManager.getInstance().getRoles();
        // Only the mysimcardpassivation role triggers the contract load. It is posted as message 5
        // rather than called directly, so it runs after the current callback returns and onPause
        // can still cancel it.
        if (roles != null && (roles.contains("mysimcardpassivation"))) {
            handler.sendMessage(handler.obtainMessage(5));
        }
    }

    public final void showBannerImages() {
        // The views are switched even when the fragment is detached; only the image loading below
        // needs a context.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        if (getContext() != null) {
            // Each image URL comes from a string resource resolved through
            // LocalizedStringProvider, then parsed and loaded into its ImageView.
            String url = LocalizedStringProvider.getInstance().resolve(getContext().getString(R.string.imgbrand_banner));
            ImageView imgbrand = loadingView.findViewById(R.id.imgbrand);
            ImageLoader.with(getContext())
                    .load(Uri.parse(url))
                    .into(imgbrand);

            url = LocalizedStringProvider.getInstance().resolve(getContext().getString(R.string.imgbrand_loading));
            ImageView imgloading = loadingView.findViewById(R.id.imgloading);
            ImageLoader.with(getContext())
                    .load(Uri.parse(url))
                    .into(imgloading);
        }
    }

    public final void showContent() {
        loadingView.setVisibility(View.GONE);
        // The custom tab provider is set before setViewPager, because SmartTabLayout builds its
        // tabs when the pager is attached.
        tabLayout.setCustomTabView(this::createCustomTabView);
        tabLayout.setViewPager(viewPager);
        contentView.setVisibility(View.VISIBLE);
    }

    public final void showAccountDialog() {
        String accountInfo;
        String bep;

        // The account name is preferred as the main text, with the account number as the second
        // line. Without a name the number is shown alone and the second line is empty.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getAccountName(getContext()))) {

            accountInfo = SessionManager.getInstance().getAccountName(getContext());
            bep = SessionManager.getInstance().getAccountNumber(getContext());

        } else {
            accountInfo = SessionManager.getInstance().getAccountNumber(getContext());
            bep = "";
        }
        // A new listener is created on each call even when the toolbar ends up untouched.
        AccountDialogListener accountDialogListener = new AccountDialogListener(this);
        // Only applied while the activity back stack is empty, so a screen pushed over the
        // dashboard keeps its toolbar.
        if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setupToolbar(3, accountInfo, bep, true, accountDialogListener);
        }
    }

//-------TABLAYOUT---------------------------------------------------------------------------------

    private View createCustomTabView(ViewGroup container, int position, PagerAdapter adapter) {
        return buildTabView(position);
    }

    public final View buildTabView(int position) {
        View tabView = View.inflate(getContext(), R.layout.dashboard_tabs_item_custom, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // -1 equals RelativeLayout.TRUE, which centers the tab inside its parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        tabView.setLayoutParams(params);
        CustomTextView tv = tabView.findViewById(R.id.textViewTitle);

        String title;
        // Position 0 is always the status tab. Every other position is titled by customer type:
        // "PUC" gets dashboard_pre_modifier_number, all others dashboard_nvt.
        if (position == 0) {
            title = getString(R.string.dashboard_state);
        } else if (SessionManager.getInstance().getCustomerType(getContext()).equals("PUC")) {
            title = getString(R.string.dashboard_pre_modifier_number);
        } else {
            title = getString(R.string.dashboard_nvt);
        }

        // The resource string serves as both lookup key and fallback, so an unknown key shows the
        // resource text itself.
        tv.setLocalizedText(LocalizedStringProvider.getInstance().getText(title, title));

        // Marks the tab of the page already shown, so the selection state is correct whenever tabs
        // are rebuilt.
        if (viewPager.getCurrentItem() == position) {
            tv.setSelected(true);
        }
        return tabView;
    }

//-------MENU--------------------------------------------------------------------------------------

    @Override
    public void prepareMenu(Menu menu) {
        super.prepareMenu(menu);

        MenuItem item = menu.findItem(R.id.action_inbox);
        if (item != null) {
            // A missing inbox item is skipped, so menus without it are left unchanged.
            item.setIcon(createBadgeDrawable(getUnreadCount()));
        }
    }

    public final Drawable createBadgeDrawable(long count) {
        View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.inbox_alert_badge, null);
        TextView countTv = mCustomView.findViewById(R.id.countTv);

        // A count of 0 hides the number and leaves the bare icon; for example, 3 shows "3".
        if (count == 0) {
            countTv.setVisibility(View.GONE);
        } else {
            countTv.setText(count + "");
        }

        // The view is never attached to a window. UNSPECIFIED specs let it take its natural size,
        // and the layout call gives it bounds so the drawing cache has a size.
        mCustomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mCustomView.layout(0, 0, mCustomView.getMeasuredWidth(), mCustomView.getMeasuredHeight());
        mCustomView.setDrawingCacheEnabled(true);
        mCustomView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is scaled to the measured size and then wrapped in a BitmapDrawable to serve
        // as the menu icon.
        Bitmap bitmap = Bitmap.createScaledBitmap(mCustomView.getDrawingCache(), mCustomView.getMeasuredWidth(), mCustomView.getMeasuredHeight(), true);

        mCustomView.setDrawingCacheEnabled(false); // Clear

        return new BitmapDrawable(getResources(), bitmap);
    }

//-------VIEWS-------------------------------------------------------------------------------------

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // The loading flag is set on every view creation and cleared only by onError or the
        // Teavaro callback.
        requestHelper.setLoading(true);
        // The child fragment manager makes the pager pages nested fragments of this one.
        DashboardPagerAdapter adapter = new DashboardPagerAdapter(getContext(), getChildFragmentManager());

        loadingView = view.findViewById(R.id.mainContent);
        progressView = view.findViewById(R.id.progressContent);
        contentView = view.findViewById(R.id.content);
        // Content stays hidden until the customer callback picks the tabs or the banner view.
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 are tracked; selecting any other position sends nothing.
                switch (position) {
                    case 0:
                        TrackingManager.getInstance(getContext()).track(TrackingState.dashboardTabStatus);
                        break;
                    case 1:
                        TrackingManager.getInstance(getContext()).track(TrackingState.dashboardTabTariff);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout = view.findViewById(R.id.dashboardTabs);

        // Sent on every view creation, including when the view is recreated after returning from
        // the back stack.
        TrackingManager.getInstance(getContext()).track(TrackingState.dashboardEntered);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes all queued load messages, so nothing loads while the fragment is paused;
        // onResume queues them again.
        handler.removeMessages(1);
        handler.removeMessages(3);
        handler.removeMessages(2);
        handler.removeMessages(4);
        handler.removeMessages(5);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is refreshed first, then the account info is re-applied on top of it.
        refreshToolbar();
        showAccountDialog();

        // Teavaro info is queued immediately, customer data after 1 ms and documents after 500 ms,
        // which staggers the three requests.
        handler.sendMessage(handler.obtainMessage(1));

        handler.sendMessageDelayed(handler.obtainMessage(3), 1);
        handler.sendMessageDelayed(handler.obtainMessage(2), 500);

        // Only PUC customers whose contract status is not TER, CAN or DIS also queue message 4
        // after 500 ms.
        if (SessionManager.getInstance().getCustomerType(getContext()).equals("PUC")) {
            switch (SessionManager.getInstance().getContractStatus()) {
                case "TER":
                case "CAN":
                case "DIS":
                    break;
                default:
                    handler.sendMessageDelayed(handler.obtainMessage(4), 500);
                    break;
            }
        }
    }

//-------OTHERS------------------------------------------------------------------------------------

    public final long getUnreadCount() {
        return unreadCount;
    }

    private void retrySubscription(String subCode) {
        // Maps a subscription code back to its load. SUB_TEAVARO_SAVE also reloads documents, and
        // codes not listed here, including the contract one, are not retried.
        switch (subCode) {
            case "SUB_TEAVARO_INFO":
                loadTeavaroInfo();
                break;
            case "SUB_CUSTOMER_DATA_GET":
                loadCustomer();
                break;
            case "SUB_DOCUMENT_LIST_GET":
            case "SUB_TEAVARO_SAVE":
                loadDocuments();
                break;
            default:
                break;
        }
    }

    public final long countUnreadDocuments(@Nullable DocumentsData doc) {
        Context context = getContext();
        long count = 0;
        // Returns 0 when the fragment is detached or when there is no document list, so the badge
        // stays hidden.
        if (context != null && doc != null && doc.getData() != null) {
            String knownIdsStr = PreferencesHelper.getString(getContext(), "KNOWN_INBOX_IDS", "");
            // Turns a null preference value into an empty string, so split below always receives a
            // string.
            if (TextUtils.isEmpty(knownIdsStr)) {
                knownIdsStr = "";
            }
            // The known ids are stored as one string joined by '#'. For example, stored "a#b" with
            // documents a, c and d gives a count of 2.
            String[] known = knownIdsStr.split("#");
            Set<String> knownIdSet = new HashSet<>(Arrays.asList(known));
            for (DocumentData data : doc.getData()) {
                // A document counts as unread when its id is not in the known set; duplicate
                // unknown ids are each counted.
                count = knownIdSet.contains(data.getId()) ? count : count + 1;
            }
        }

        return count;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the documents, customer and SUB_BMNP_CHECK subscriptions when the fragment
        // stops.
        requestHelper.unsubscribe(this, "SUB_DOCUMENT_LIST_GET", "SUB_CUSTOMER_DATA_GET", "SUB_BMNP_CHECK");
    }
}
