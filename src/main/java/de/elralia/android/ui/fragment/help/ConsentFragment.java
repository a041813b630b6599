/*
 * Shows a consent settings screen as a RecyclerView list of text blocks, divider lines, two
 * switches and a privacy link, and keeps the two switches in step with the backend. onCreateView
 * builds the list and seeds both switches from shared preferences, where a missing key counts as
 * on. Each time the fragment resumes, it sets the toolbar and fetches the stored permissions from
 * the backend. Toggling a switch saves both switch states at once. Load and save responses go
 * through the same kind of subscriber, which reveals the list and copies the server's values into
 * the switches, refreshing only the rows that changed.
 */
package de.elralia.android.ui.fragment.help;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import de.elralia.android.R;
import de.elralia.android.model.adapter.GDPRAdapter;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.TeavaroInfo;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.ApiManager;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.GDPRLineVM;
import de.elralia.android.model.viewmodels.GDPRLinkVM;
import de.elralia.android.model.viewmodels.GDPRSwitchVM;
import de.elralia.android.model.viewmodels.GDPRTextVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.fragment.CoordinatorFragment;
import de.elralia.android.ui.view.text.CustomCheckbox;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public class ConsentFragment extends CoordinatorFragment implements CustomCheckbox.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,  ApiSubscriber.Listener {

    public static final String TAG = "ConsentFragment";

    /**
     * IDs handed to the two switch view models; nothing in this class reads them back.
     */
    private static final int LIOPT_ID = 1;
    private static final int LIOM_ID = 2;

    private RecyclerView mRecyclerView;
    private List<ViewItem> mData;
    private ProgressBar mLoading;

    private ApiManager mManager;
    private GDPRAdapter mAdapter;
    /**
     * These are the same objects that are added to mData, so calling setChecked on them changes
     * what the adapter shows, and mData.indexOf finds their rows.
     */
    private GDPRSwitchVM mLiOpt;
    private GDPRSwitchVM mLiOm;

    public static ConsentFragment newInstance() {
        Bundle args = new Bundle();

        ConsentFragment fragment = new ConsentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mManager = ApiManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_formular_consent_settings, container, false);

        mLoading = root.findViewById(R.id.progressBar);
        Utils.tintProgress(mLoading);

        WordingManager wm = WordingManager.getInstance();
        String optTitle = wm.lookup(getString(R.string.gdpr_consent_settings_li_opt));
        String optHint = wm.lookup(getString(R.string.gdpr_consent_settings_li_opt_hint));
        String optWarning = wm.lookup(getString(R.string.gdpr_consent_settings_li_opt_warning_app));
        // Until a server response arrives, the switch shows the locally stored flag; if the key
        // was never written, it defaults to true.
        boolean isTracked = SharedPrefManager.getBooleanFromPreferencesById(inflater.getContext(), "TRACKING_ENABLED", true);
        mLiOpt = new GDPRSwitchVM(LIOPT_ID, optTitle, optHint, optWarning, isTracked);

        String omTitle = wm.lookup(getString(R.string.gdpr_consent_settings_li_om));
        String omHint = wm.lookup(getString(R.string.gdpr_consent_settings_li_om_hint));
        String omWarning = wm.lookup(getString(R.string.gdpr_consent_settings_li_om_warning_app));
        boolean isMarketing = SharedPrefManager.getBooleanFromPreferencesById(inflater.getContext(), "MARKETING_ENABLED", true);
        mLiOm = new GDPRSwitchVM(LIOM_ID, omTitle, omHint, omWarning, isMarketing);

        // The order of the adds fixes the adapter positions: the opt switch sits at index 3 and
        // the om switch at index 5, each with a divider line before it. The nine items fit the
        // initial capacity of 10.
        mData = new ArrayList<>(10);
        mData.add(new GDPRTextVM(wm.lookup(getString(R.string.gdpr_consent_settings_copy))));
        mData.add(new GDPRTextVM(wm.lookup(getString(R.string.gdpr_consent_settings_intro))));
        mData.add(new GDPRLineVM(GDPRLineVM.Margin.NONE));
        mData.add(mLiOpt);
        mData.add(new GDPRLineVM(GDPRLineVM.Margin.NONE));
        mData.add(mLiOm);
        mData.add(new GDPRLineVM(GDPRLineVM.Margin.BOTTOM));
        mData.add(new GDPRTextVM(wm.lookup(getString(R.string.gdpr_consent_settings_datenschutz_copy))));
        // The " >" suffix is appended to the looked-up link label, so the wording entry itself
        // carries no arrow.
        String text = wm.lookup(getString(R.string.gdpr_consent_settings_datenschutz_action)) + " >";
        mData.add(new GDPRLinkVM(text, wm.lookup(getString(R.string.gdpr_consent_settings_datenschutz_url))));

        mRecyclerView = root.findViewById(R.id.consent_list);
        if (mRecyclerView != null)
        {
            // The fragment is passed as both the checkbox listener and the switch listener, so
            // toggles come back to the onCheckedChanged methods below.
            mAdapter = new GDPRAdapter(getActivity(), mData, this, this);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        initCoordinatorComponents();
        WordingManager wm = WordingManager.getInstance();
        updateToolbar(0, wm.lookup(getString(R.string.gdpr_consent_settings_title)), null, false, null);
        // This runs on every resume, so coming back to the screen fetches the server state again
        // and can overwrite the locally seeded switches.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The guard avoids calling onBackPressed when the fragment is detached and
                // getActivity would be null.
                if (getActivity() != null && isAdded()) {
                    getActivity().onBackPressed();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void handleErrorInRequest(Context context, int code, RequestData requestData, String customTag) {

    }

    /*
    Listeners
     */

    @Override
    public void onCheckedChanged(CustomCheckbox checkbox, CustomCheckbox.State isChecked) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only buttons whose tag is a GDPRSwitchVM trigger a save. The request carries both switch
        // states, not just the one that changed.
        if (compoundButton.getTag() instanceof GDPRSwitchVM) {
            sendData();
        }
    }


    /*
    Data Request
     */

    private void loadData() {
        // The key is derived from this fragment plus a tag, which lets ApiManager tell this
        // subscription apart from others.
        String key = mManager.generateUniqueKey(this, "SUB_TEAVARO_INFO");
        ApiSubscriber<Result<TeavaroInfo>> subscriber = getTeavaroSubscriber(key);
        Observable<Result<TeavaroInfo>> observable =  ObservableBuilder.getInstance().getTeavaroInfo(AccountManager.getInstance().getUMDID(getContext()));
        mManager.enqueue(observable, subscriber, false);
    }

    private void sendData() {
        String key = mManager.generateUniqueKey(this, "SUB_TEAVORA_SAVE");
        ApiSubscriber<Result<TeavaroInfo>> subscriber = getTeavaroSubscriber(key);
        // Both values are read from the view models, so the state must already have been updated
        // by the adapter before this call.
        Observable<Result<TeavaroInfo>> observable =  ObservableBuilder.getInstance().setTeavaroInfo(
                AccountManager.getInstance().getUMDID(getContext()),
                mLiOpt.isChecked(),
                mLiOm.isChecked()
                );
        mManager.enqueue(observable, subscriber, false);
    }

    /*
    Subscribers
     */

    private ApiSubscriber<Result<TeavaroInfo>> getTeavaroSubscriber(String key) {
        // Load and save both use this subscriber, so a save response also syncs the switches to
        // whatever the server returns.
        return new ApiSubscriber<Result<TeavaroInfo>>(getContext(), key, this) {
            @Override
            public void onNext(Result<TeavaroInfo> value) {
                super.onNext(value);

                // The list is revealed before the null check, so even an empty or failed response
                // replaces the progress bar with the list.
                mLoading.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // The response has no body: e.g. an error occurred
                if (value == null || value.response() == null || value.response().body() == null) {
                    return;
                }

                // Collects the adapter positions to refresh. For example, if the server reports
                // LiOPT false while the opt switch is on, only position 3 is added and notified.
                List<Integer> toUpdate = new ArrayList<>();

                TeavaroInfo body = value.response().body();
                TeavaroInfo.Values info = body.getPermissions();
                // If the body has no permissions block, the switches keep their current values.
                if (info != null) {
                    if (mLiOpt.isChecked() != info.isLiOPT()) {
                        mLiOpt.setChecked(info.isLiOPT());
                        toUpdate.add(mData.indexOf(mLiOpt));
                    }
                    if (mLiOm.isChecked() != info.isLiOM()) {
                        mLiOm.setChecked(info.isLiOM());
                        toUpdate.add(mData.indexOf(mLiOm));
                    }

                    for (Integer position : toUpdate) {
                        mAdapter.notifyItemChanged(position);
                    }
                }

            }
        };
    }
}
