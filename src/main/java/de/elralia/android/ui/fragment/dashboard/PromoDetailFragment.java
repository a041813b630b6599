/*
 * Shows one promotion's detail screen as a RecyclerView list and lets the user book it or follow
 * its buttons. Each resume clears the list and starts a chain of requests: the promotion, then the
 * detail endpoint it names, then, only when the promotion asks for ad consent, the user's consent
 * flags and the global consent texts. Each success handler stores its response in a field and
 * starts the next step, and the last step calls fillScreenContent to rebuild the shared item list.
 * Button clicks first send the loaded consent flags back, then open a booking dialog, a deeplink
 * or a web page. All failures go through handleErrorInRequest, which on 401 refreshes the login
 * and replays the request that matches the tag.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.elralia.android.R;
import de.elralia.android.model.adapter.DetailAdapter;
import de.elralia.android.model.apimodel.ConsentData;
import de.elralia.android.model.apimodel.DeeplinkData;
import de.elralia.android.model.apimodel.GDPRConsentMeta;
import de.elralia.android.model.apimodel.ProductTargetData;
import de.elralia.android.model.apimodel.PromoDetailData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.ApiManager;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.AppRatingManager;
import de.elralia.android.model.singleton.ContractActionHelper;
import de.elralia.android.model.singleton.DeeplinkManager;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.TrackingManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.RequestUtils;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.DetailButtonVM;
import de.elralia.android.model.viewmodels.DetailHeaderVM;
import de.elralia.android.model.viewmodels.DetailImageVM;
import de.elralia.android.model.viewmodels.DetailTextVM;
import de.elralia.android.model.viewmodels.EnlargeCheckboxVM;
import de.elralia.android.model.viewmodels.TariffDetailCopyVM;
import de.elralia.android.model.viewmodels.TariffDetailPriceVM;
import de.elralia.android.model.viewmodels.TariffFooterVM;
import de.elralia.android.model.viewmodels.TariffOptionFooterVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.fragment.CoordinatorFragment;
import de.elralia.android.ui.view.text.CustomCheckbox;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public class PromoDetailFragment extends CoordinatorFragment implements ApiSubscriber.Listener, View.OnClickListener, CustomCheckbox.OnCheckedChangeListener {
    private static final int LOADIG_SPINNER_DELAY = 300;
    /**
     * Argument key for the promotion id. onResume reads the literal "PROMO_ID", which has the same
     * value.
     */
    public static final String PROMO_ID = "PROMO_ID";
    public static final String TAG = "PromoDetailFragment";
    /**
     * Checkbox item for ad consent. fillScreenContent creates it only when consent is not yet
     * given and a "BEW" text exists, and onCheckedChanged keeps its state in step with
     * mConsentData.
     */
    private EnlargeCheckboxVM mAddConsentCheckbox;
    /**
     * The user's consent flags from the ad-consent request. Checkbox changes write into it, and
     * handleButton sends its flags back to the server.
     */
    private ConsentData mConsentData;
    /**
     * The same list instance that DetailAdapter holds. fillScreenContent clears and refills it in
     * place, so the adapter only needs a notify call, not a new list.
     */
    private ArrayList<ViewItem> mDetailComponents;
    /**
     * Details URL from the last promotion response. It is compared to skip reloading details,
     * reused by the 401 retry, and its cached response is deleted after a booking.
     */
    private String mDetailEndpoint;
    /**
     * Consent texts, looked up by the keys "BEW" and "DAT" in fillScreenContent.
     */
    private GDPRConsentMeta mGDPRConsentData;
    /**
     * Image src that was last put into the list. onResume resets it to null, so the first fill
     * after a resume always counts as a new image.
     */
    private String mImageUrl;
    /**
     * Loading overlay. onResume shows it, and fillScreenContent or handleErrorInRequest hides it.
     */
    private View mLoading;
    private ApiManager mManager;
    private EnlargeCheckboxVM mPassDataCheckbox;
    private DetailButtonVM mPrimaryBtn;
    /**
     * Promotion summary from the first request. The detail handler reads getAdConsent() from it,
     * so it must be set before details arrive.
     */
    private TariffItemData mPromoData;
    /**
     * onResume does not clear it, so a later resume can reuse it when the detail endpoint has not
     * changed.
     */
    private PromoDetailData mPromoDetailData;
    private String mPromoId;
    private RecyclerView mRecycler;
    /**
     * Set by fillScreenContent. It picks a full adapter refresh (true) or a partial one that skips
     * the image row (false).
     */
    private boolean mUpdateImage;

    /**
     * A null bundle is replaced by an empty one, so the fragment always has arguments to read
     * PROMO_ID from.
     */
    public static PromoDetailFragment newInstance(int sectionNumber, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        PromoDetailFragment fragment = new PromoDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the toolbar home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mManager = ApiManager.getInstance();
        View view = inflater.inflate(R.layout.fragment_tariff_detail, container, false);
        this.mRecycler = (RecyclerView) view.findViewById(R.id.recycler_tariff_detail);
        this.mLoading = view.findViewById(R.id.loading_block);
        ProgressBar spinner = (ProgressBar) this.mLoading.findViewById(R.id.progress_spinner);
        // Colours the spinner inside the loading overlay before the view is returned.
        Utils.tintProgress(spinner);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the screen from scratch, starting with the coordinator parts and
        // the FAB.
        initCoordinatorComponents();
        addFloatingButtonAction();
        // Falls back to "" when there are no arguments. Bundle.getString returns null when the key
        // is missing, so mPromoId can still be null after this.
        this.mPromoId = "";
        if (getArguments() != null) {
            this.mPromoId = getArguments().getString("PROMO_ID");
        }
        // Clears the toolbar title until the promotion response sets it.
        updateToolbar(0, "", "", false, null);
        if (this.mDetailComponents != null) {
            this.mDetailComponents.clear();
        }
        // 0 is View.VISIBLE. The overlay stays up until content is filled or an error arrives.
        this.mLoading.setVisibility(0);
        // With a null URL, the next fill sets mUpdateImage to true and does a full
        // notifyDataSetChanged.
        this.mImageUrl = null;
        setupRecycler();
        // isCache is false and loading is true, so the subscriber is also handed to the observable
        // builder.
        loadPromotion(false, true, this.mPromoId);
    }

    @Override
    public void addFloatingButtonAction() {
        if (this.mFAB != null) {
            // 0 is View.VISIBLE. Nothing happens when the parent holds no FAB.
            this.mFAB.setVisibility(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow acts like the back key, but only while the fragment is
            // attached.
            case android.R.id.home:
                if (getActivity() != null && isAdded()) {
                    getActivity().onBackPressed();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates a new list and adapter each resume. The fragment is passed as both the click
     * listener and the checkbox listener, which routes events to onClick and onCheckedChanged.
     */
    private void setupRecycler() {
        if (this.mRecycler != null) {
            this.mDetailComponents = new ArrayList<>();
            this.mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            this.mRecycler.setAdapter(new DetailAdapter(getContext(), this.mDetailComponents, this, this));
        }
    }

    /**
     * Nothing is requested when the user is not logged in. isCache goes to enqueue, and the 401
     * replay calls this with true and loading false, so no subscriber goes to the builder then.
     */
    private void loadPromotion(boolean isCache, boolean loading, String promoid) {
        String msisdn = UserDataManager.getInstance().getMsisdn(getContext());
        if (!AccountManager.getInstance().isLoggedIn(getContext())) {
            return;
        }
        String key = this.mManager.generateUniqueKey(this, "SUB_TARIFF_PROMOTION_GET");
        ApiSubscriber<Result<TariffItemData>> subscriber = getPromotionSubscriber(key);
        // loading decides whether the builder gets the subscriber or null.
        Observable<Result<TariffItemData>> obs = ObservableBuilder.getInstance().getTariffPromotion(msisdn, promoid, loading ? subscriber : null);
        this.mManager.enqueue(obs, subscriber, isCache);
    }

    @NonNull
    private ApiSubscriber<Result<TariffItemData>> getPromotionSubscriber(String key) {
        return new ApiSubscriber<Result<TariffItemData>>(getContext(), key, this) {
            @Override
            public void onNext(Result<TariffItemData> dataResult) {
                super.onNext(dataResult);
                // A null result or response is ignored without any error handling.
                if (dataResult != null && dataResult.response() != null) {
                    int errorCode = dataResult.response().code();
                    // Any code below 400 counts as success. Higher codes fall through to the error
                    // call after this block.
                    if (errorCode < 400) {
                        PromoDetailFragment.this.mPromoData = dataResult.response().body();
                        // A null body stops the chain here, so no details are requested.
                        if (PromoDetailFragment.this.mPromoData == null) {
                            return;
                        }
                        // The type is forced to "promotion" before the title and the price item
                        // read this object.
                        PromoDetailFragment.this.mPromoData.setType("promotion");
                        PromoDetailFragment.this.setTitle(PromoDetailFragment.this.mPromoData);
                        // Details for this same endpoint were already loaded, for example on a
                        // second resume, so the detail request is skipped. The flow goes straight
                        // to the consent requests or to fillScreenContent.
                        if (PromoDetailFragment.this.mPromoDetailData != null && PromoDetailFragment.this.mDetailEndpoint != null && PromoDetailFragment.this.mDetailEndpoint.equals(PromoDetailFragment.this.mPromoData.getDetails())) {
                            if (PromoDetailFragment.this.mPromoData.getAdConsent()) {
                                PromoDetailFragment.this.loadAdConsent(false);
                                return;
                            } else {
                                if (PromoDetailFragment.this.mPromoDetailData != null) {
                                    PromoDetailFragment.this.fillScreenContent();
                                    return;
                                }
                                return;
                            }
                        }
                        // A new or first endpoint is stored so that loadDetails, the retry and the
                        // post-booking cache delete all use it.
                        PromoDetailFragment.this.mDetailEndpoint = PromoDetailFragment.this.mPromoData.getDetails();
                        // Only a fresh, non-cached promotion with an empty endpoint is an error
                        // (code -1). A cached one still calls loadDetails, which returns at its
                        // own empty check.
                        if (!PromoDetailFragment.this.mPromoData.isCached() && TextUtils.isEmpty(PromoDetailFragment.this.mDetailEndpoint)) {
                            PromoDetailFragment.this.handleErrorInRequest(getContext(), -1, null, "SUB_TARIFF_PROMOTION_GET");
                            return;
                        } else {
                            PromoDetailFragment.this.loadDetails(false, true, PromoDetailFragment.this.mDetailEndpoint);
                            return;
                        }
                    }
                    PromoDetailFragment.this.handleErrorInRequest(getContext(), errorCode, GsonUtils.parseErrorBody(dataResult), "SUB_TARIFF_PROMOTION_GET");
                }
            }
        };
    }

    /**
     * Does nothing when logged out or when the endpoint is null or empty.
     */
    private void loadDetails(boolean isCache, boolean loading, String endpoint) {
        if (!AccountManager.getInstance().isLoggedIn(getContext()) || TextUtils.isEmpty(endpoint)) {
            return;
        }
        String key = this.mManager.generateUniqueKey(this, "SUB_TARIFF_PROMOTION_DETAIL_GET");
        ApiSubscriber<Result<PromoDetailData>> subscriber = getDetailSubscriber(key);
        Observable<Result<PromoDetailData>> obs = ObservableBuilder.getInstance().getPromotionDetail(endpoint, loading ? subscriber : null);
        this.mManager.enqueue(obs, subscriber, isCache);
    }

    @NonNull
    private ApiSubscriber<Result<PromoDetailData>> getDetailSubscriber(String key) {
        return new ApiSubscriber<Result<PromoDetailData>>(getContext(), key, this) {
            @Override
            public void onNext(Result<PromoDetailData> dataResult) {
                super.onNext(dataResult);
                if (dataResult != null && dataResult.response() != null) {
                    int errorCode = dataResult.response().code();
                    if (errorCode < 400) {
                        // The body may be null. fillScreenContent then returns early, while the
                        // consent branch still runs.
                        PromoDetailFragment.this.mPromoDetailData = dataResult.response().body();
                        // Relies on mPromoData being set by the promotion handler, which always
                        // runs before loadDetails.
                        if (PromoDetailFragment.this.mPromoData.getAdConsent()) {
                            PromoDetailFragment.this.loadAdConsent(false);
                        } else {
                            PromoDetailFragment.this.fillScreenContent();
                        }
                    } else {
                        PromoDetailFragment.this.handleErrorInRequest(getContext(), errorCode, GsonUtils.parseErrorBody(dataResult), "SUB_TARIFF_PROMOTION_DETAIL_GET");
                    }
                }
            }
        };
    }

    /**
     * Unlike the other loaders, it hands null instead of the subscriber to the builder, and it
     * does not check the login state.
     */
    private void loadAdConsent(boolean isCache) {
        String msisdn = UserDataManager.getInstance().getMsisdn(getContext());
        String adconsentKey = this.mManager.generateUniqueKey(this, "SUB_TARIFF_PROMOTION_AD_CONSENT_GET");
        ApiSubscriber<Result<ConsentData>> adConsentSubscriber = getFetchAdConsentDataSubscriber(adconsentKey);
        Observable<Result<ConsentData>> adconsentObservable = ObservableBuilder.getInstance().getFetchAdConsentObservable(msisdn, null);
        this.mManager.enqueue(adconsentObservable, adConsentSubscriber, isCache);
    }

    @NonNull
    private ApiSubscriber<Result<ConsentData>> getFetchAdConsentDataSubscriber(String key) {
        return new ApiSubscriber<Result<ConsentData>>(getContext(), key, this) {
            @Override
            public void onNext(Result<ConsentData> tResult) {
                super.onNext(tResult);
                if (tResult != null && tResult.response() != null) {
                    int errorCode = tResult.response().code();
                    if (errorCode < 400) {
                        // Stores nothing once the fragment has left its activity.
                        if (PromoDetailFragment.this.getActivity() == null || !PromoDetailFragment.this.isAdded()) {
                            return;
                        }
                        PromoDetailFragment.this.mConsentData = tResult.response().body();
                        // With a null body the chain ends here, so the consent texts are not
                        // fetched and fillScreenContent is not called.
                        if (PromoDetailFragment.this.mConsentData != null) {
                            PromoDetailFragment.this.loadGDPRTexts(false);
                            return;
                        }
                        return;
                    }
                    // Passes the raw response body cast to RequestData, not a parsed error body.
                    PromoDetailFragment.this.handleErrorInRequest(getContext(), errorCode, (RequestData) tResult.response().body(), "SUB_TARIFF_PROMOTION_AD_CONSENT_GET");
                }
            }
        };
    }

    /**
     * The consent texts are global, so no msisdn is needed.
     */
    private void loadGDPRTexts(boolean isCache) {
        String key = this.mManager.generateUniqueKey(this, "SUB_ADCONSENT_GET");
        ApiSubscriber<Result<GDPRConsentMeta>> subscriber = getGDPRConsentTextSubscriber(key);
        Observable<Result<GDPRConsentMeta>> obs = ObservableBuilder.getInstance().getGDPRConsentGlobal();
        this.mManager.enqueue(obs, subscriber, isCache);
    }

    @NonNull
    private ApiSubscriber<Result<GDPRConsentMeta>> getGDPRConsentTextSubscriber(String key) {
        return new ApiSubscriber<Result<GDPRConsentMeta>>(getContext(), key, this) {
            @Override
            public void onNext(Result<GDPRConsentMeta> tResult) {
                super.onNext(tResult);
                if (tResult != null && tResult.response() != null) {
                    int errorCode = tResult.response().code();
                    if (errorCode < 400) {
                        if (PromoDetailFragment.this.getActivity() == null || !PromoDetailFragment.this.isAdded()) {
                            return;
                        }
                        PromoDetailFragment.this.mGDPRConsentData = tResult.response().body();
                        // Last step of the consent branch. mConsentData and the texts are both set
                        // now, so fillScreenContent can build the consent section.
                        PromoDetailFragment.this.fillScreenContent();
                        return;
                    }
                    PromoDetailFragment.this.handleErrorInRequest(getContext(), errorCode, (RequestData) tResult.response().body(), "SUB_ADCONSENT_GET");
                }
            }
        };
    }

    /**
     * Joins headline and subline with a space. For example, "Summer" and "Deal" give "Summer
     * Deal", and a null headline with subline "Deal" gives " Deal".
     */
    private void setTitle(TariffItemData tariffItemData) {
        if (tariffItemData != null) {
            String toolbarHeadline = tariffItemData.getHeadline() != null ? tariffItemData.getHeadline() : "";
            if (!TextUtils.isEmpty(tariffItemData.getSubline())) {
                toolbarHeadline = toolbarHeadline + " " + tariffItemData.getSubline();
            }
            updateToolbar(0, toolbarHeadline, "", false, null);
        }
    }

    private void fillScreenContent() {
        // Without details there is nothing to show, and the loading overlay stays visible.
        if (this.mPromoDetailData == null) {
            return;
        }
        // Items are rebuilt in display order: header, optional image, copy, price, consent
        // section, buttons, footers and legal copy.
        this.mDetailComponents.clear();
        DetailHeaderVM header = new DetailHeaderVM(this.mPromoDetailData);
        this.mDetailComponents.add(header);
        if (this.mPromoDetailData.getImage() != null && this.mPromoDetailData.getImage().getSrc() != null) {
            // Same image as last time: mUpdateImage is false and the image row is later left out
            // of the refresh. A new src is remembered and forces a full refresh.
            if (this.mImageUrl != null && this.mImageUrl.equals(this.mPromoDetailData.getImage().getSrc())) {
                this.mUpdateImage = false;
            } else {
                this.mUpdateImage = true;
                this.mImageUrl = this.mPromoDetailData.getImage().getSrc();
            }
            DetailImageVM image = new DetailImageVM(this.mPromoDetailData);
            this.mDetailComponents.add(image);
        }
        if (!TextUtils.isEmpty(this.mPromoDetailData.getCopy())) {
            DetailTextVM descriptionItem = new DetailTextVM(this.mPromoDetailData.getCopy(), 0);
            this.mDetailComponents.add(descriptionItem);
        }
        // The price row is shown only when the promotion has a basic fee.
        if (this.mPromoData != null && this.mPromoData.getBasicFee() != null) {
            TariffDetailPriceVM priceItem = new TariffDetailPriceVM();
            priceItem.updateFromApiModel(getContext(), this.mPromoData, this.mPromoData.isAutomaticExtension(), "promotion", false);
            this.mDetailComponents.add(priceItem);
        }
        // The consent section appears only when both consent responses are loaded, the user is not
        // blacklisted, and at least one flag is false. For example, adConsent true and passData
        // false shows the headline and only the "DAT" checkbox.
        if (this.mConsentData != null && this.mGDPRConsentData != null && !this.mConsentData.isBlacklisted() && (!this.mConsentData.isAdConsent() || !this.mConsentData.isPassData())) {
            TariffFooterVM footer10 = new TariffFooterVM(0);
            this.mDetailComponents.add(footer10);
            String headlineCopy = WordingManager.getInstance().lookup(getString(R.string.promo_detail_consent_headline));
            DetailTextVM headlineItem = new DetailTextVM(headlineCopy, 0);
            this.mDetailComponents.add(headlineItem);
            if (!this.mConsentData.isAdConsent()) {
                GDPRConsentMeta.ConsentMetaText adcontentData = this.mGDPRConsentData.getText("BEW");
                if (adcontentData != null) {
                    String adConsentText = adcontentData.getText();
                    if (!TextUtils.isEmpty(adConsentText)) {
                        // In this branch isAdConsent() is false, so the checkbox starts unchecked.
                        // Its id is the one onCheckedChanged maps to the ad-consent flag.
                        this.mAddConsentCheckbox = new EnlargeCheckboxVM(adConsentText, "", this.mConsentData.isAdConsent(), R.id.formular_consultant_check_contact);
                        this.mDetailComponents.add(this.mAddConsentCheckbox);
                    }
                }
            }
            if (!this.mConsentData.isPassData()) {
                GDPRConsentMeta.ConsentMetaText passdataData = this.mGDPRConsentData.getText("DAT");
                if (passdataData != null) {
                    String passDataText = passdataData.getText();
                    if (!TextUtils.isEmpty(passDataText)) {
                        // Starts unchecked. The advertise id is the one onCheckedChanged maps to
                        // the pass-data flag.
                        this.mPassDataCheckbox = new EnlargeCheckboxVM(passDataText, "", this.mConsentData.isPassData(), R.id.formular_consultant_check_advertise);
                        this.mDetailComponents.add(this.mPassDataCheckbox);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(this.mPromoDetailData.getButtonText())) {
            // The primary button item is kept in a field so the booking spinner can toggle its
            // loading state.
            this.mPrimaryBtn = new DetailButtonVM(R.id.primary_button, this.mPromoDetailData.getButtonText(), false, this.mPromoDetailData.getButtonHint(), true);
            this.mDetailComponents.add(this.mPrimaryBtn);
        }
        if (!TextUtils.isEmpty(this.mPromoDetailData.getButton2Text())) {
            // The secondary button is not kept, since only the primary one shows a spinner.
            DetailButtonVM secondaryBtn = new DetailButtonVM(R.id.secondary_button, this.mPromoDetailData.getButton2Text(), false, this.mPromoDetailData.getButton2Hint(), false);
            this.mDetailComponents.add(secondaryBtn);
        }
        TariffFooterVM footer = new TariffFooterVM(0);
        this.mDetailComponents.add(footer);
        // With legal copy, the list ends in the copy and an option footer on white (-1 is
        // Color.WHITE). Without it, four plain footers pad the end and the background is black
        // (-16777216 is Color.BLACK).
        if (!TextUtils.isEmpty(this.mPromoDetailData.getLegalCopy())) {
            TariffDetailCopyVM copyItem = new TariffDetailCopyVM();
            copyItem.updateFromApiModel(getContext(), this.mPromoDetailData.getLegalCopy());
            this.mDetailComponents.add(copyItem);
            TariffOptionFooterVM footer6 = new TariffOptionFooterVM(0);
            this.mDetailComponents.add(footer6);
            this.mRecycler.setBackgroundColor(-1);
        } else {
            TariffFooterVM footer22 = new TariffFooterVM(0);
            this.mDetailComponents.add(footer22);
            TariffFooterVM footer3 = new TariffFooterVM(0);
            this.mDetailComponents.add(footer3);
            TariffFooterVM footer4 = new TariffFooterVM(0);
            this.mDetailComponents.add(footer4);
            TariffFooterVM footer5 = new TariffFooterVM(0);
            this.mDetailComponents.add(footer5);
            this.mRecycler.setBackgroundColor(-16777216);
        }
        if (this.mRecycler != null && this.mRecycler.getAdapter() != null) {
            if (this.mUpdateImage) {
                this.mRecycler.getAdapter().notifyDataSetChanged();
            } else {
                this.mRecycler.getItemAnimator().setChangeDuration(0L);
                this.mRecycler.getAdapter().notifyItemChanged(0);
                this.mRecycler.getAdapter().notifyItemRangeChanged(2, this.mDetailComponents.size() - 2);
            }
        }
        // The overlay is hidden 300 ms later. The null check covers a view reference that was
        // cleared in the meantime.
        this.mLoading.postDelayed(() -> {
            if (this.mLoading != null) {
                this.mLoading.setVisibility(8);
            }
        }, 300L);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the details have loaded.
        if (this.mPromoDetailData == null) {
            return;
        }
        if (v.getId() == R.id.primary_button) {
            TrackingManager.getInstance(getContext()).track(TrackingState.promoDetailButtonPrimaryClick, this.mPromoId);
            // A null button type becomes "", which handleButton treats as a web link.
            handleButton(this.mPromoDetailData.getButtonType() != null ? this.mPromoDetailData.getButtonType() : "", this.mPromoDetailData.getButtonUrl());
        } else if (v.getId() == R.id.secondary_button) {
            TrackingManager.getInstance(getContext()).track(TrackingState.promoDetailButtonSecondaryClick, this.mPromoId);
            // The secondary button always opens its URL, because the empty type falls to the
            // default case.
            handleButton("", this.mPromoDetailData.getButton2Url());
        }
    }

    private void handleButton(String type, String url) {
        // Whenever consent data was loaded, its current flags are sent before any navigation, even
        // if no checkbox was changed.
        if (this.mConsentData != null) {
            trySetAdConsent(false);
        }
        switch (type) {
            case "dialog":
                handlePromoBook();
                break;
            case "context":
                handleContextDeeplink();
                break;
            case "product":
                handleProductDeeplink();
                break;
            // "info" and any unknown type both open the URL in the browser.
            case "info":
                openWebPage(url);
                break;
            default:
                openWebPage(url);
                break;
        }
    }

    private void openWebPage(String urlFromResponse) {
        if (getActivity() != null) {
            // The URL goes through Utils.trackUrl before it is opened. Nothing happens without an
            // activity.
            String url = Utils.trackUrl(getContext(), urlFromResponse, true);
            Utils.openUrl(getActivity(), url);
        }
    }

    private void handleContextDeeplink() {
        if (this.mPromoData == null) {
            return;
        }
        // The promotion's context string is used as the deeplink type, with an empty id. The host
        // context is cast to AppCompatActivity.
        String deeplinkType = this.mPromoData.getPromoContext();
        DeeplinkData data = DeeplinkManager.setDeeplink(deeplinkType, "");
        DeeplinkManager.handleDeeplink((AppCompatActivity) getContext(), data);
    }

    private void handleProductDeeplink() {
        if (this.mPromoData == null) {
            return;
        }
        ProductTargetData dlData = this.mPromoData.getProductTarget();
        List<String> targetList = dlData.getTariffList();
        String deeplinkId = "";
        String deeplinkType = "";
        // The first tariff wins over the first tariff option. If both lists are null or empty,
        // type and id stay "" and are passed on anyway.
        if (targetList != null && dlData.getTariffList().size() > 0) {
            deeplinkType = "showTariff";
            deeplinkId = dlData.getTariffList().get(0);
        } else if (dlData.getTariffOptionList() != null && dlData.getTariffOptionList().size() > 0) {
            deeplinkType = "showTariffOption";
            deeplinkId = dlData.getTariffOptionList().get(0);
        }
        DeeplinkData data = DeeplinkManager.setDeeplink(deeplinkType, deeplinkId);
        DeeplinkManager.handleDeeplink((AppCompatActivity) getContext(), data);
    }

    private void bookPromo(String promoId) {
        String msisdn = UserDataManager.getInstance().getMsisdn(getContext());
        Observable<Result<RequestData>> observable = ObservableBuilder.getInstance().bookPromotion(msisdn, promoId);
        ApiSubscriber<Result<RequestData>> bookingSubscriber = getBookPromoSubscriber();
        // A booking is never served from cache.
        this.mManager.enqueue(observable, bookingSubscriber, false);
    }

    private ApiSubscriber<Result<RequestData>> getBookPromoSubscriber() {
        // The request key is made here rather than passed in, unlike the other subscriber
        // factories.
        String key = this.mManager.generateUniqueKey(this, "SUB_PROMO_BOOK");
        return new ApiSubscriber<Result<RequestData>>(getContext(), key, this) {
            @Override
            public void onNext(Result<RequestData> tResult) {
                super.onNext(tResult);
                if (tResult != null && tResult.response() != null) {
                    int errorCode = tResult.response().code();
                    if (errorCode < 400) {
                        final String msisdn = UserDataManager.getInstance().getMsisdn(getContext());
                        // On success, the cached promotion and detail responses are deleted so the
                        // next visit fetches the booked state fresh.
                        String promoEndpoint = ObservableBuilder.getInstance().getTariffPromotionDetailEndpoint(msisdn, PromoDetailFragment.this.mPromoId);
                        RequestUtils.deleteResponse(getContext(), promoEndpoint);
                        RequestUtils.deleteResponse(getContext(), PromoDetailFragment.this.mDetailEndpoint);
                        TrackingManager.getInstance(getContext()).track(TrackingState.tariffPromoSuccessBook, PromoDetailFragment.this.mPromoId);
                        // The activity is captured now because the runnable runs after this screen
                        // has been popped.
                        final Context context = PromoDetailFragment.this.getActivity();
                        Handler handler = new Handler();
                        Runnable delayInfoRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // A 202 code shows the delayed-success dialog. Any other success
                                // code shows a snackbar in the content view, or in the container
                                // view if content is missing.
                                if (errorCode == 202) {
                                    ContractActionHelper.showPromoSuccessDelayDialog(context, PromoDetailFragment.this.mPromoData != null ? PromoDetailFragment.this.mPromoData.getHeadline() : null);
                                } else {
                                    String copy = context.getString(R.string.tariff_detail_dialog_promo_snackbar_copy);
                                    String bookingSuccess = WordingManager.getInstance().lookup(copy);
                                    Activity activity = (Activity) context;
                                    View textContainer = activity.findViewById(R.id.content);
                                    if (textContainer == null) {
                                        textContainer = activity.findViewById(R.id.container);
                                    }
                                    Utils.showSnackBar(textContainer, bookingSuccess, "");
                                }
                            }
                        };
                        // The 500 ms delay lets the message appear after the back navigation below
                        // has finished.
                        handler.postDelayed(delayInfoRunnable, 500L);
                        AppRatingManager.getInstance().shouldShowDialog(PromoDetailFragment.this.getActivity());
                        // Leaves the detail screen right away. The rating check runs before the
                        // back press.
                        PromoDetailFragment.this.getActivity().onBackPressed();
                    } else {
                        PromoDetailFragment.this.handleErrorInRequest(getContext(), errorCode, GsonUtils.parseErrorBody(tResult), "SUB_PROMO_BOOK");
                    }
                } else {
                    // A missing result or response is reported as code -1.
                    PromoDetailFragment.this.handleErrorInRequest(getContext(), -1, null, "SUB_PROMO_BOOK");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Puts the primary button into its loading state as soon as the booking request
                // starts.
                PromoDetailFragment.this.showButtonSpinner();
            }
        };
    }

    private void handlePromoBook() {
        // Needs a promotion id, an attached activity and loaded details, because the dialog texts
        // come from the details.
        if (this.mPromoId == null || getActivity() == null || this.mPromoDetailData == null) {
            return;
        }
        TrackingManager.getInstance(getContext()).track(TrackingState.tariffPromoBookOverlay, this.mPromoId);
        DialogManager.OnDialogButtonClickListener actionListener = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(Activity activity, String label, View view) {
                // The second dialog button confirms and books. Any other button counts as cancel,
                // gets tracked, and resets the button spinner.
                if (view.getId() == R.id.dialog_btn_second) {
                    if (PromoDetailFragment.this.mPromoId != null) {
                        TrackingManager.getInstance(PromoDetailFragment.this.getContext()).track(TrackingState.tariffPromoConfirmBook, PromoDetailFragment.this.mPromoId);
                        PromoDetailFragment.this.bookPromo(PromoDetailFragment.this.mPromoId);
                        return;
                    }
                    return;
                }
                TrackingManager.getInstance(PromoDetailFragment.this.getContext()).track(TrackingState.tariffPromoCancelBook, PromoDetailFragment.this.mPromoId);
                PromoDetailFragment.this.stopButtonSpinner();
            }

            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String message) {
            }
        };
        String headline = this.mPromoData != null ? this.mPromoData.getHeadline() : null;
        ContractActionHelper.showPromoBookDialog(getContext(), headline, this.mPromoDetailData.getDialogCopy(), this.mPromoDetailData.getDialogSubmit(), this.mPromoDetailData.getDialogAbort(), actionListener);
    }

    private void trySetAdConsent(boolean isCache) {
        // Copies only the two flags into a new ConsentData. mConsentData must be non-null, which
        // handleButton checks before calling this.
        String msisdn = UserDataManager.getInstance().getMsisdn(getContext());
        ConsentData consentData = new ConsentData();
        consentData.setPassData(this.mConsentData.isPassData());
        consentData.setAdConsent(this.mConsentData.isAdConsent());
        Observable<Result<RequestData>> adConsentObservable = ObservableBuilder.getInstance().getAdConsentObservable(msisdn, consentData);
        String adconsentChange = this.mManager.generateUniqueKey(this, "SUB_ADCONSENT_CHANGE");
        ApiSubscriber<Result<RequestData>> subscriber = getAdConsentDataSubscriber(adconsentChange);
        this.mManager.enqueue(adConsentObservable, subscriber, isCache);
    }

    @NonNull
    private ApiSubscriber<Result<RequestData>> getAdConsentDataSubscriber(String key) {
        return new ApiSubscriber<Result<RequestData>>(getContext(), key, this) {
            @Override
            public void onNext(Result<RequestData> tResult) {
                super.onNext(tResult);
                if (tResult != null && tResult.response() != null) {
                    int errorCode = tResult.response().code();
                    // Only failures are acted on. A successful consent update changes nothing on
                    // screen.
                    if (errorCode >= 400) {
                        PromoDetailFragment.this.handleErrorInRequest(getContext(), errorCode, tResult.response().body(), "SUB_ADCONSENT_CHANGE");
                    }
                }
            }
        };
    }

    /**
     * Rebinds the whole list so the button item shows its new loading state.
     */
    private void showButtonSpinner() {
        if (this.mPrimaryBtn != null) {
            this.mPrimaryBtn.setLoading(true);
        }
        if (this.mRecycler != null && this.mRecycler.getAdapter() != null) {
            this.mRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    private void stopButtonSpinner() {
        if (this.mPrimaryBtn != null) {
            this.mPrimaryBtn.setLoading(false);
        }
        if (this.mRecycler != null && this.mRecycler.getAdapter() != null) {
            this.mRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void handleErrorInRequest(final Context ctx, int errorCode, final RequestData data, final String requestTag) {
        // The overlay is hidden first, whatever the error.
        this.mLoading.setVisibility(8);
        switch (errorCode) {
            case 401:
                // after the login refresh, repeat the request that failed
                Runnable loginTraceBook = new Runnable() {
                    @Override
                    public void run() {
                        switch (requestTag) {
                            case "SUB_TARIFF_PROMOTION_GET":
                                PromoDetailFragment.this.loadPromotion(true, false, PromoDetailFragment.this.mPromoId);
                                return;
                            case "SUB_TARIFF_PROMOTION_DETAIL_GET":
                                PromoDetailFragment.this.loadDetails(true, false, PromoDetailFragment.this.mDetailEndpoint);
                                return;
                            case "SUB_TARIFF_PROMOTION_AD_CONSENT_GET":
                                PromoDetailFragment.this.loadAdConsent(true);
                                return;
                            case "SUB_ADCONSENT_GET":
                                PromoDetailFragment.this.loadGDPRTexts(true);
                                return;
                            case "SUB_ADCONSENT_CHANGE":
                                PromoDetailFragment.this.trySetAdConsent(true);
                                return;
                            default:
                                return;
                        }
                    }
                };
                AccountManager.getInstance().refreshLogin(getContext(), loginTraceBook);
                break;
            default:
                requestTag.hashCode();
                // When attached, the error display is scheduled 500 ms later through the captured
                // context, and the screen is popped at once. When detached, nothing is shown.
                if (getActivity() != null && isAdded()) {
                    new Handler().postDelayed(() -> RequestUtils.showErrorResponse(ctx, data), 500L);
                    getActivity().onBackPressed();
                    break;
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CustomCheckbox checkbox, CustomCheckbox.State state) {
        // Reacts only to user taps that did not end in the ERROR state. The new flag is written
        // into mConsentData, which handleButton sends on the next button click.
        if (checkbox.isChangedByUser() && state != CustomCheckbox.State.ERROR) {
            boolean isChecked = state == CustomCheckbox.State.CHECKED;
            switch (checkbox.getId()) {
                // The advertise checkbox controls pass-data and the contact checkbox controls ad
                // consent, matching the ids fillScreenContent gave them.
                case R.id.formular_consultant_check_advertise:
                    this.mConsentData.setPassData(isChecked);
                    this.mPassDataCheckbox.setCheckboxSelected(isChecked);
                    TrackingManager.getInstance(getContext()).track(TrackingState.promoDetailPassDatat, isChecked);
                    break;
                case R.id.formular_consultant_check_contact:
                    this.mConsentData.setAdConsent(isChecked);
                    this.mAddConsentCheckbox.setCheckboxSelected(isChecked);
                    TrackingManager.getInstance(getContext()).track(TrackingState.promoDetailAdConsent, isChecked);
                    break;
            }
        }
    }
}
