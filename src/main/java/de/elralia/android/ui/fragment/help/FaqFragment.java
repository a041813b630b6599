/*
 * Shows a help screen as a RecyclerView list whose content depends on the "SUB_CONTENT" argument:
 * a topic overview, an entry detail, terms, one call-forwarding option, or the root help page.
 * onCreate picks the FAQ content source, and onCreateView creates the shared item list and adapter
 * before buildItems fills that list. On the root page only, buildItems records insertIndex and
 * starts the contract data and replacement SIM requests. Their callbacks insert link or info items
 * at that index and then refresh the adapter. A 401 from either request refreshes the login and
 * replays the request chosen by its tag.
 */
package de.elralia.android.ui.fragment.help;

import app.service.ElraliaApiService;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.FaqEntryData;
import de.elralia.android.model.apimodel.FaqGroupData;
import de.elralia.android.model.apimodel.FaqTopicData;
import de.elralia.android.model.apimodel.ReplacementSim;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.ui.fragment.help.forms.BelatedMnpCheckFragment;
import de.elralia.android.ui.fragment.profile.forms.ActivateSimRepCardFragment;
import de.elralia.android.ui.fragment.profile.forms.OrderSimRepCardFragment;
import de.elralia.android.ui.fragment.profile.forms.SimcardLockFragment;
import de.elralia.android.ui.fragment.profile.forms.SimcardUnlockFragment;
import de.elralia.android.ui.fragment.profile.forms.WebviewTextFragment;

import app.shared.core.main.adapter.FaqAdapter;
import app.shared.core.main.manager.SessionManager;
import app.shared.core.main.manager.LocalizedStringProvider;
import app.shared.core.main.manager.AuthManager;
import app.shared.core.main.manager.RequestHelper;
import app.shared.core.main.manager.ApiCallback;
import app.shared.core.main.manager.FaqContentSource;
import app.shared.core.main.manager.ContractIdStore;
import app.shared.core.main.manager.TrackingManager;
import app.shared.core.main.item.FaqEntryDetailItem;
import app.shared.core.main.item.CallForwardingItem;
import app.shared.core.main.item.TermsHeadlineItem;
import app.shared.core.main.item.TermsItem;
import app.shared.core.main.item.TermsOrderSimItem;
import app.shared.core.main.item.ReplacementSimInfoItem;
import app.shared.core.main.item.FaqFooterItem;
import app.shared.core.main.item.FaqInfoItem;
import app.shared.core.main.item.FaqEntryItem;
import app.shared.core.main.item.FaqHeadlineItem;
import app.shared.core.main.item.FaqLinkItem;
import app.shared.core.main.item.FaqTopicItem;
import app.shared.core.main.item.FaqListItem;
import app.shared.core.ui.base.BaseFragment;
import app.shared.core.util.view.fragment.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public class FaqFragment extends BaseFragment implements FaqAdapter.OnEntryClickListener, ApiCallback.ErrorListener {

    /**
     * The adapter is built on this same list instance, so insertions and removals show up only
     * after notifyDataSetChanged.
     */
    public FaqAdapter adapter;
    public List<FaqListItem> items;
    /**
     * Assigned in onCreate: the "call-forwarding" source for content types 4 and 5, the "default"
     * source otherwise.
     */
    public FaqContentSource faqContentSource = null;
    /**
     * The replacement SIM item currently in the list, kept so that a later response can remove it
     * before inserting its successor.
     */
    public FaqListItem pendingItem;
    /**
     * Set only on the root page, where it points just after the terms link. Every insertion uses
     * this same index, so the item inserted last appears first.
     */
    public int insertIndex;
    /**
     * Assigned in onCreateView before buildItems runs, because the load methods use it to create
     * tags and execute requests.
     */
    public RequestHelper appSettings;

    /**
     * Copy of "SUB_CONTENT" read in onCreateView and used for the adapter and for screen tracking.
     */
    public int contentType;

    /**
     * The bundle becomes the fragment arguments. A missing "SUB_CONTENT" reads as 0 through
     * Bundle.getInt, which selects the root page.
     */
    @Keep
    public static FaqFragment newInstance(@NonNull final Bundle bundle) {
        FaqFragment fragment = new FaqFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Static accessors through which the anonymous callbacks below read and update this fragment's
     * state.
     */
    public static int getInsertIndex(FaqFragment fragment) {
        return fragment.insertIndex;
    }

    public static List getItems(FaqFragment fragment) {
        return fragment.items;
    }

    public static void showSimLockItem(FaqFragment fragment) {
        fragment.addSimLockItem();
    }

    public static void showSimUnlockItem(FaqFragment fragment) {
        fragment.addSimUnlockItem();
    }

    public static FaqAdapter getAdapter(FaqFragment fragment) {
        return fragment.adapter;
    }

    public static FaqListItem getPendingItem(FaqFragment fragment) {
        return fragment.pendingItem;
    }

    /**
     * Returns the item it stored, so a caller can assign and use it in one expression.
     */
    public static FaqListItem setPendingItem(FaqFragment fragment, FaqListItem item) {
        fragment.pendingItem = item;
        return item;
    }

    /**
     * Maps an error tag back to its loader and forces a new request. Unknown tags do nothing.
     */
    private void retryRequest(final String tag) {
        switch (tag) {
            case "SUB_CONTRACT_DATA_GET":
                loadContractData(true);
                break;
            case "SUB_REPLACEMENT_GET":
                loadReplacementSim(true);
                break;
        }
    }

    /**
     * On a fresh successful response, stores the contract in SessionManager and ContractIdStore.
     * If MNP is possible or a belated MNP exists, it inserts a belated MNP link and, for the
     * matching product tag, SIM lock and unlock items. When all three are added, the list reads
     * unlock, lock, MNP link, because each one goes in at insertIndex.
     */
    @NonNull
    public final ApiCallback<Result<ContractSimData>> createContractDataCallback(final String tag) {
        return new ApiCallback<Result<ContractSimData>>(getContext(), tag, this) {
            @Override
            public void onNext(Result<ContractSimData> result) {
                super.onNext(result);

                if (result != null
                        && result.response() != null) {
                    // Cached bodies skip everything, including the status check. Only a fresh
                    // or empty response can add items or report an error.
                    if (result.response().body() == null || !result.response().body().isCached()) {
                        // Example: a 204 with a null body fails the check below and is reported as
                        // error 204, which onRequestError ignores.
                        int status = result.response().code();

                        // 204 counts as success here, but the body must still be non-null to be
                        // handled as success.
                        if (result.response().body() != null
                                && (status == 200
                                || status == 201
                                || status == 204)) {

                            // Stored before any items are built, so other screens see the contract
                            // even when no link is added.
                            ContractSimData contractSimData = result.response().body();
                            SessionManager.getInstance().setContractSimData(contractSimData);

                            String contractMsisdn = result.response().body().getContractId();
                            ContractIdStore.INSTANCE.setContractId(contractMsisdn);

                            List<String> productGroups;
                            if (contractSimData.isMnpPossible() || contractSimData.getBelatedMnp() != null) {
                                String title;
                                // The customer type must not be null here. "PUC" customers get the
                                // belated_mnp_title string, everyone else gets the form header
                                // string.
                                if (!SessionManager.getInstance().getCustomerType(getRequestContext()).equals("PUC")) {
                                    title = getRequestContext().getString(R.string.aa_dsmo_form_header_belated_mnp);
                                } else {
                                    title = getRequestContext().getString(R.string.belated_mnp_title);
                                }

                                // Without a belated MNP the link carries the "BelatedMnpCheck"
                                // tag. With one it carries a null tag plus the belated MNP state.
                                if (contractSimData.getBelatedMnp() == null) {
                                    getItems(FaqFragment.this).add(getInsertIndex(FaqFragment.this), new FaqLinkItem(LocalizedStringProvider.getInstance().translate(title), "BelatedMnpCheck", BelatedMnpCheckFragment.class, 80));
                                } else {
                                    getItems(FaqFragment.this).add(getInsertIndex(FaqFragment.this), new FaqLinkItem(LocalizedStringProvider.getInstance().translate(title), null, BelatedMnpCheckFragment.class, 80, contractSimData.getBelatedMnp().getState()));
                                }

                                // The lock and unlock items are only considered inside this MNP
                                // branch, and each checks the SIM card data again.
                                productGroups = SessionManager.getInstance().getProductTags();

                                if (productGroups != null && productGroups.contains("mysimcardpassivation")) {
                                    showSimLockItem(FaqFragment.this);
                                    showSimUnlockItem(FaqFragment.this);
                                }
                            }

                            // Runs after every successful response, even when nothing was
                            // inserted.
                            getAdapter(FaqFragment.this).notifyDataSetChanged();
                        } else {
                            // Covers non-success codes and a null body alike. The fixed tag lets a
                            // 401 retry this contract request.
                            FaqFragment.this.onRequestError(getRequestContext(), status, null, "SUB_CONTRACT_DATA_GET");
                        }
                    }
                }
            }
        };
    }

    /**
     * Unlike the contract callback, this does not check isCached, and only 200 and 201 count as
     * success.
     */
    @NonNull
    public final ApiCallback<Result<ReplacementSim>> createReplacementSimCallback(final String tag) {
        return new ApiCallback<Result<ReplacementSim>>(getContext(), tag, this) {
            @Override
            public void onNext(Result<ReplacementSim> result) {
                super.onNext(result);

                if (result != null
                        && result.response() != null) {
                    int status = result.response().code();

                    if (status == 200
                            || status == 201) {
                        ReplacementSim data = result.response().body();
                        SessionManager.getInstance().setReplacementSim(data);

                        // Removing the previous item first means a repeated response, for example
                        // after a 401 retry, replaces the entry instead of duplicating it.
                        if (getPendingItem(FaqFragment.this) != null) {
                            items.remove(getPendingItem(FaqFragment.this));
                        }

                        // Activatable takes precedence over orderable. When both are true, the
                        // link uses aa_card_title1, the "ActivateSimRepCard" tag,
                        // ActivateSimRepCardFragment and 83.
                        if (data.isActivatable() || data.isOrderable()) {
                            String cardTitle = FaqFragment.this.getString(data.isActivatable() ? R.string.aa_card_title1 : R.string.settings_replacementSim_text_headline);
                            String cardTag = data.isActivatable() ? "ActivateSimRepCard" : "OrderSimRepCardFragment";
                            Class<?> cardClass = data.isActivatable() ? ActivateSimRepCardFragment.class : OrderSimRepCardFragment.class;
                            int cardId = data.isActivatable() ? 83 : 82;
                            setPendingItem(FaqFragment.this, new FaqLinkItem(LocalizedStringProvider.getInstance().translate(cardTitle), cardTag, cardClass, cardId));
                            items.add(getInsertIndex(FaqFragment.this), getPendingItem(FaqFragment.this));
                        } else if (!data.isActivatable() && !data.isOrderable()) {
                            // Neither activatable nor orderable: an info item with a headline, a
                            // description, a phone number and its label takes the link's place.
                            LocalizedStringProvider localizedStringProvider = LocalizedStringProvider.getInstance();

                            String title = localizedStringProvider.translate(getString(R.string.settings_replacementSim_text_headline));
                            String description = localizedStringProvider.translate(getString(R.string.replacementSim_text_for_expiring_contracts));
                            String phoneNumber = localizedStringProvider.translate(getString(R.string.replacementSim_phone_number));
                            String phoneNumberLabel = localizedStringProvider.translate(getString(R.string.replacementSim_phone_number_label));

                            setPendingItem(FaqFragment.this, new ReplacementSimInfoItem(title,
                                    description,
                                    phoneNumber,
                                    phoneNumberLabel));

                            items.add(getInsertIndex(FaqFragment.this), getPendingItem(FaqFragment.this));
                        }

                        getAdapter(FaqFragment.this).notifyDataSetChanged();
                    } else {
                        // Only a 401 leads anywhere: onRequestError retries by this tag.
                        FaqFragment.this.onRequestError(getRequestContext(), status, null, "SUB_REPLACEMENT_GET");
                    }
                }
            }
        };
    }

    /**
     * Builds the callback with a tag from RequestHelper and passes the same callback to the API
     * service. RequestHelper then executes the resulting observable. buildItems passes false for
     * forceRequest; retries pass true.
     */
    public final void loadContractData(boolean forceRequest) {
        String sessionKey = SessionManager.getInstance().getSessionKey(getContext());

        ApiCallback<Result<ContractSimData>> callback = createContractDataCallback(appSettings.createRequestTag(this, "SUB_CONTRACT_DATA_GET"));
        Observable<Result<ContractSimData>> request = ElraliaApiService.getInstance().getContractData(sessionKey, callback);

        appSettings.execute(request, callback, forceRequest);
    }

    /**
     * Same flow as loadContractData, but for the replacement SIM endpoint and tag.
     */
    public final void loadReplacementSim(boolean forceRequest) {
        String sessionKey = SessionManager.getInstance().getSessionKey(getContext());

        ApiCallback<Result<ReplacementSim>> callback = createReplacementSimCallback(appSettings.createRequestTag(this, "SUB_REPLACEMENT_GET"));
        Observable<Result<ReplacementSim>> request = ElraliaApiService.getInstance().getReplacementSim(sessionKey, callback);

        appSettings.execute(request, callback, forceRequest);
    }

    /**
     * Rebuilds the list from scratch for the current content type. Only the root page triggers
     * network requests.
     */
    public final void buildItems(final Context context) {
        LocalizedStringProvider stringProvider = LocalizedStringProvider.getInstance();
        items.clear();
        switch (getArguments().getInt("SUB_CONTENT")) {
            case 1:
            case 4:
                // Used for 1 (default source) and 4 (call-forwarding source). An unknown topic id
                // leaves the list empty.
                FaqTopicData topicData = faqContentSource.getTopic(getArguments().getString("topicId"));
                if (topicData == null) {
                    break;
                }
                if (topicData.getGroups() != null) {
                    // Each group adds a headline followed by one item per entry.
                    for (FaqGroupData group : topicData.getGroups()) {
                        items.add(new FaqHeadlineItem(group.getHeadline()));
                        for (FaqEntryData entry : group.getEntries()) {
                            items.add(new FaqEntryItem(entry));
                        }
                    }
                }
                break;
            case 2:
            case 5:
                // Here "topicId" holds an entry id, which is what onEntryClicked passes when it
                // opens a detail page.
                FaqEntryData group = faqContentSource.getEntry(getArguments().getString("topicId"));
                if (group == null) {
                    break;
                }
                items.add(new FaqEntryDetailItem(group));
                break;
            case 3:
                String title = context.getString(R.string.settings_terms_headline);
                items.add(new TermsHeadlineItem(stringProvider.translate(title)));
                String termsPrivacy = context.getString(R.string.settings_terms_privacy);
                items.add(new TermsItem(0, stringProvider.translate(termsPrivacy)));
                String termsAbroad = context.getString(R.string.settings_terms_abroad);
                items.add(new TermsItem(1, stringProvider.translate(termsAbroad)));
                String termsFlatrate = context.getString(R.string.settings_terms_flatrate_content);
                items.add(new TermsItem(3, stringProvider.translate(termsFlatrate)));
                String termsCost = context.getString(R.string.settings_terms_cost);
                items.add(new TermsItem(2, stringProvider.translate(termsCost)));
                String termsOrderSimcard = context.getString(R.string.settings_terms_order_simcard);
                items.add(new TermsOrderSimItem(stringProvider.translate(termsOrderSimcard)));
                break;
            case 6:
                // "callforwId" indexes four parallel string arrays. For example, position 2 reads
                // element 2 of each array.
                int pos = getArguments().getInt("callforwId");
                String callforwHeadline = LocalizedStringProvider.getInstance().translate(getResources().getStringArray(R.array.call_forwarding_option_headlines)[pos]);
                String callforwDefault = LocalizedStringProvider.getInstance().translate(getResources().getStringArray(R.array.call_forwarding_option_defaults)[pos]);
                String callforwLink = null;
                String callforwLinkTitle = null;
                // Position 3 gets no link and no link title; both stay null in the item.
                if (pos != 3) {
                    callforwLink = LocalizedStringProvider.getInstance().translate(getResources().getStringArray(R.array.call_forwarding_links)[pos]);
                    callforwLinkTitle = LocalizedStringProvider.getInstance().translate(getResources().getStringArray(R.array.call_forwarding_link_titles)[pos]);
                }
                CallForwardingItem callforwEntry = new CallForwardingItem(pos, callforwHeadline, callforwLink, callforwLinkTitle, callforwDefault);
                items.add(callforwEntry);
                break;
            default:

                // Root page: topics, legal information, a slot for contract items, then hotline,
                // support, imprint and links.
                String topics = context.getString(R.string.headline_faq_topics);
                items.add(new FaqHeadlineItem(stringProvider.translate(topics)));

                if (faqContentSource.getTopics() != null) {
                    for (FaqTopicData topic : faqContentSource.getTopics()) {
                        items.add(new FaqTopicItem(topic));
                    }
                }

                String faqContentTitle = context.getString(R.string.headline_legal_information);
                items.add(new FaqHeadlineItem(stringProvider.translate(faqContentTitle)));

                String terms = context.getString(R.string.settings_terms);
                items.add(new FaqLinkItem(stringProvider.translate(terms), "FaqFragment", FaqFragment.class, 3));

                // position where contract dependent entries are inserted later
                insertIndex = items.size();

                // insertIndex now equals the topic count plus three. For example, five topics give
                // 8, so contract items land between the terms link and this hotline item.
                items.add(new FaqInfoItem(LocalizedStringProvider.getInstance().translate(getString(R.string.settings_service_hotline)),
                        LocalizedStringProvider.getInstance().translate(getString(R.string.settings_service_hotline_number))));
                items.add(new FaqInfoItem(LocalizedStringProvider.getInstance().translate(getString(R.string.settings_support_head)), null));

                String imprint = context.getString(R.string.settings_imprint);
                items.add(new FaqHeadlineItem(stringProvider.translate(imprint)));

                String companyTitle = context.getString(R.string.settings_imprint_company_title);
                String companyLegal = context.getString(R.string.settings_imprint_company);
                items.add(new FaqInfoItem(stringProvider.translate(companyTitle), stringProvider.translate(companyLegal)));

                items.add(new FaqHeadlineItem(""));

                items.add(new FaqInfoItem(stringProvider.translate(getString(R.string.settings_register_court)), stringProvider.translate(getString(R.string.settings_imprint_register_court_number))));

                items.add(new FaqLinkItem(stringProvider.translate(getString(R.string.faq_sourcecode_title)), "WebviewTextFragment", WebviewTextFragment.class, 6));
                items.add(new FaqLinkItem(stringProvider.translate(getString(R.string.about_developer_dependencies)), "OPEN_SOURCE_LICENSES", FaqFragment.class, 0));
                items.add(new FaqFooterItem());
                // Requests start only after insertIndex is set, so their callbacks know where to
                // insert.
                loadContractData(false);
                loadReplacementSim(false);
                break;
        }
    }

    /**
     * Called with false from onCreateView and with true from onShown. Content type 0 without
     * fromRoot falls through to the topic overview state. Types other than 0, 1 and 2 track
     * nothing.
     */
    public void trackScreen(boolean fromRoot, int contentType) {
        TrackingManager tracking = TrackingManager.getInstance(getContext());
        String topicId = getArguments().getString("topicId");
        switch (contentType) {
            case 0:
                if (fromRoot) {
                    tracking.trackState(TrackingState.faqOverviewAll);
                    break;
                }
                // not from root: tracked as topic overview
            case 1:
                tracking.trackStateWithTopic(TrackingState.faqOverviewTopic, topicId);
                break;
            case 2:
                tracking.trackStateWithTopic(TrackingState.faqDetail, topicId);
                break;
        }
    }

    /**
     * Subpages use title type 1 and the root page uses 0. An unknown topic or group leaves the
     * title null.
     */
    public void updateTitle() {
        int titleType = 1;
        String title = null;
        int contentType = getArguments().getInt("SUB_CONTENT");
        FaqTopicData topic;
        FaqGroupData group;
        String helpTitle;
        switch (contentType) {
            case 1:
            case 4:
                topic = faqContentSource.getTopic(getArguments().getString("topicId"));
                title = (topic != null ? topic.getHeadline() : null);
                break;
            case 2:
            case 5:
                // The title comes from getGroup, while buildItems builds the detail from getEntry
                // with the same id.
                group = faqContentSource.getGroup(getArguments().getString("topicId"));
                title = group != null ? group.getHeadline() : null;
                break;
            case 3:
                helpTitle = getString(R.string.settings_terms);
                title = LocalizedStringProvider.getInstance().translate(helpTitle);
                break;
            case 6:
                // For call-forwarding options, the "topicId" argument is shown directly as the
                // title.
                title = getArguments().getString("topicId");
                break;
            default:
                titleType = 0;
                helpTitle = getString(R.string.tip_title_old);
                // The raw string is the fallback when no translation exists.
                title = LocalizedStringProvider.getInstance().translateOrDefault(helpTitle, helpTitle);
                break;
        }

        setupToolbar(titleType, title, null, false, null);
    }

    @Override
    public void onShown() {
        // Tracks with fromRoot true here, in addition to the tracking already done in
        // onCreateView.
        super.onShown();

        trackScreen(true, contentType);

        //set action bar menu visible
        setHasOptionsMenu(true);

        updateTitle();
    }

    /**
     * Both request callbacks pass this fragment as their error listener. Only 401 is handled:
     * after the login refresh, retryRequest replays the tagged request. Other statuses are ignored
     * here.
     */
    @Override
    public void onRequestError(Context context, int status, RequestData data, String tag) {
        switch (status) {
            case 401:
                Runnable retryCallback = () -> retryRequest(tag);
                AuthManager.getInstance().refreshLogin(getContext(), retryCallback);
                break;
        }
    }

    /**
     * The content source must be chosen here, before onCreateView calls buildItems, which reads
     * it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setHasOptionsMenu(true);
        int contentType = getArguments().getInt("SUB_CONTENT");
        if (contentType == 4 || contentType == 5) {
            faqContentSource = FaqContentSource.forType("call-forwarding");
        } else {
            faqContentSource = FaqContentSource.forType("default");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceBundle) {
        View view = inflater.inflate(R.layout.faq_layout, container, false);

        appSettings = RequestHelper.getInstance();

        contentType = getArguments().getInt("SUB_CONTENT");

        RecyclerView recycler = view.findViewById(R.id.faq_recycler_view);
        // With no recycler or no container, items stays null and buildItems does not run.
        if (recycler != null && container != null) {
            items = new ArrayList<>();
            adapter = new FaqAdapter(getActivity(), contentType, items, this);

            recycler.setLayoutManager(new LinearLayoutManager(container.getContext()));
            recycler.setAdapter(adapter);

            buildItems(container.getContext());
        }

        trackScreen(false, contentType);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home action is always consumed, even when there is no attached activity to go back
        // in.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null && isAdded()) {
                getActivity().onBackPressed();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and menu are refreshed only while the main container is visible.
        if (FragmentUtils.isContainerVisible(getActivity(), R.id.main_container)) {
            setHasOptionsMenu(true);
            updateTitle();
        }
    }

    /**
     * Opens a new instance of this fragment for the clicked entry, with "SUB_CONTENT" raised by
     * one. For example, 1 becomes 2 with the default source, and 4 becomes 5 with the
     * call-forwarding source. Every entry whose id matches triggers its own navigation.
     */
    @Override
    public void onEntryClicked(String id) {
        for (int i = 0; i < items.size(); i++) {
            FaqListItem item = items.get(i);
            if ( !(item instanceof FaqEntryItem)) {
                continue;
            }
            FaqEntryItem faqItem = (FaqEntryItem) item;
            if (faqItem.getId().equals(id)) {
                Bundle b = new Bundle();
                b.putString("topicId", faqItem.getId());
                b.putInt("SUB_CONTENT", getArguments().getInt("SUB_CONTENT") + 1);
                NavigationManager.d.f(getContext(), FaqFragment.class, b, -1);
            }
        }
    }

    /**
     * Reads SIM card data from SessionManager rather than from the contract response. Nothing is
     * inserted when that data is null or not passivateable.
     */
    public final void addSimLockItem() {
        if ( SessionManager.getInstance().getSimCardData() != null && SessionManager.getInstance().getSimCardData().isPassivateable()) {
            FaqLinkItem simLockItem = new FaqLinkItem(LocalizedStringProvider.getInstance().translate(getString(R.string.cancel_simlock_title)), "SimcardLockFragment", SimcardLockFragment.class, 21);
            items.add(insertIndex, simLockItem);
        }
    }

    /**
     * Mirrors addSimLockItem, but requires the SIM to be passivated already.
     */
    public final void addSimUnlockItem() {
        if (SessionManager.getInstance().getSimCardData() != null && SessionManager.getInstance().getSimCardData().isPassivated()) {
            FaqLinkItem simUnlockItem = new FaqLinkItem(LocalizedStringProvider.getInstance().translate(getString(R.string.cancel_simunlock_title)), "SimcardUnlockFragment", SimcardUnlockFragment.class, 22);
            items.add(insertIndex, simUnlockItem);
        }
    }

}
