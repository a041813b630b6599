/*
 * Shows the current number porting-out data as a list and lets the user download and share the
 * related PDF. For brand "MMO" only a notification entry is built, without any request. For other
 * brands loadMnpOutData requests the state, and its callback fills the shared items list through
 * buildMnpOutItems or buildNotFoundItems. Clicks from the list adapter reach onClick, which starts
 * loadMnpOutPdf. The PDF callback writes the body to the cache directory and offers it through a
 * share chooser. Failures go to onRequestError, which on 401 re-authenticates and retries by
 * request key, and otherwise shows the error and leaves the screen.
 */
package de.elralia.android.ui.fragment.help.forms;

import app.service.ElraliaApiService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.MnpOutData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.ui.fragment.FormularFragment;

import app.core.base.shared.adapter.ContentAdapter;
import app.core.base.shared.manager.ApiCallback;
import app.core.base.shared.manager.AuthManager;
import app.core.base.shared.manager.LocalizedStringProvider;
import app.core.base.shared.manager.RequestHelper;
import app.core.base.shared.manager.SessionManager;
import app.core.base.shared.util.ErrorDisplay;
import app.core.base.shared.util.ErrorMessages;
import app.core.base.shared.util.UiUtils;
import app.core.base.shared.item.DetailItem;
import app.core.base.shared.item.ListItem;
import app.core.base.shared.item.SectionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public class MnpInfoFragment extends FormularFragment implements ApiCallback.ErrorListener, View.OnClickListener {
    /**
     * Passed by reference to the ContentAdapter, so the build methods clear and refill this same
     * list and then notify the adapter instead of replacing it.
     */
    public List<ListItem> items;
    public RecyclerView recyclerView;
    public View placeholderView, progressView;
    public RequestHelper requestHelper;

    /**
     * Use this method to create a new instance of MnpInfoFragment
     */
    @Keep
    public static MnpInfoFragment newInstance(Bundle params) {
        MnpInfoFragment fragment = new MnpInfoFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_mnp_info, container, false);

        requestHelper = RequestHelper.getInstance();

        // Needed so onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
        // Get the bundle which was passed to the fragment
        if (getArguments() != null) {
            setActionType(getArguments().getInt("SUB_CONTENT"));
        }

        // Initialise
        items = new ArrayList<>();
        placeholderView = rootView.findViewById(R.id.mnpinfo_placeholder);
        progressView = rootView.findViewById(R.id.mnpinfo_overlay);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mnp_list);

        // Initialise the recycler view
        if (recyclerView != null) {
            // Layout Manager
            recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            // Adapter
            recyclerView.setAdapter(new ContentAdapter(items, this));
        }
        // The view is always returned, whether the list is built now or once the network call
        // completes.
        if ("MMO".equals(SessionManager.getInstance().getBrand(getContext()))) {
            buildMnpOutItems(null);
        } else {
            loadMnpOutData(false);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetFormState();
        updateTitle(null);
        setBlocked(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home is always consumed, but back is pressed only while the fragment is attached to an
        // activity.
        if(item.getItemId() == android.R.id.home) {
            if (getActivity() != null && isAdded()) {
                hideKeyboard();
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The key is built by RequestHelper from this fragment and "SUB_MNP_OUT", and onNext reports
     * failures under that same key so a retry can be routed.
     */
    public final ApiCallback<Result<MnpOutData>> createOutDataCallback(String key) {
        return new ApiCallback<Result<MnpOutData>>(getContext(), key, this) {
            @Override
            public void onNext(Result<MnpOutData> result) {
                super.onNext(result);
                final Response responseMeta = result == null ? null : result.response();

                // A missing result or response is reported with code -1, which onRequestError
                // treats as a non-auth error.
                if (responseMeta == null) {
                    MnpInfoFragment.this.onRequestError(getCallbackContext(), -1, null, "SUB_MNP_OUT");
                    return;
                }

                final int statusCode = responseMeta.code();
                final MnpOutData response = (MnpOutData) responseMeta.body();
                // Process the response
                if (response != null && ErrorDisplay.isSuccessCode(statusCode)) {
                    // Process the data (to be loaded in the list)
                    buildMnpOutItems(response);
                } else if (statusCode == 404) {
                    // A 404 is not an error here; it shows the "no entry" message in the list.
                    buildNotFoundItems();
                }
                else {
                    // Any other failure, including a success code with an empty body, hides the
                    // spinner and is reported. A 401 leads to a re-auth and retry.
                    progressView.setVisibility(View.GONE);
                    MnpInfoFragment.this.onRequestError(getCallbackContext(), statusCode, null, "SUB_MNP_OUT");
                }
            }
        };
    }

    /**
     * Shows the spinner before the request. The callback hides it on each path that builds a list
     * or hits the final failure branch. forceAds is passed straight to RequestHelper and is true
     * only on a retry.
     */
    public final void loadMnpOutData(boolean forceAds) {
        progressView.setVisibility(View.VISIBLE);
        final String authToken = SessionManager.getInstance().getToken(getContext());

        ApiCallback<Result<MnpOutData>> callback = createOutDataCallback(requestHelper.createRequestKey(this, "SUB_MNP_OUT"));

        // Execute the request
        final Observable<Result<MnpOutData>> requestDataObservable = ElraliaApiService.getInstance().getMnpOutState(authToken);
        requestHelper.execute(requestDataObservable, callback, forceAds);
    }


    /**
     * Unlike loadMnpOutData, this does not show the spinner itself; onClick does that before
     * calling it.
     */
    public final void loadMnpOutPdf(boolean forceAds) {
        final String authToken = SessionManager.getInstance().getToken(getContext());

        ApiCallback<Result<ResponseBody>> callback = createPdfCallback(requestHelper.createRequestKey(this, "SUB_MNP_OUT_PDF"));

        // Execute the request
        final Observable<Result<ResponseBody>> requestDataObservable = ElraliaApiService.getInstance().getMnpOutPdf(authToken);
        requestHelper.execute(requestDataObservable, callback, forceAds);
    }


    /**
     * The body is streamed to a fixed file name in the cache directory and then offered through a
     * share chooser. Every outcome ends by hiding the spinner.
     */
    public final ApiCallback<Result<ResponseBody>> createPdfCallback(String requestKey) {
        return new ApiCallback<Result<ResponseBody>>(getContext(), requestKey, this) {
            @Override
            public void onNext(Result<ResponseBody> result) {
                super.onNext(result);
                final Response response = result == null ? null : result.response();

                if (response != null) {
                    int statusCode = response.code();
                    if (response.isSuccessful()) {
                        try {
                            File file = new File(getCallbackContext().getCacheDir(), "Rufnummernmitnahme.pdf");
                            // A previous download is removed first so the new body fully replaces
                            // it.
                            if (file.exists()) {
                                file.delete();
                            }

                            InputStream inputStream = null;
                            OutputStream fos = null;

                            try {
                                // Copies in 4096-byte chunks until read returns -1, so memory use
                                // does not grow with the PDF size.
                                byte[] fileReader = new byte[4096];

                                inputStream = ((ResponseBody)result.response().body()).byteStream();
                                fos = new FileOutputStream(file);

                                int read;
                                while ((read = inputStream.read(fileReader)) != -1) {
                                    fos.write(fileReader, 0, read);
                                }
                                fos.flush();
                            } catch (IOException e) {
                                // A failed copy removes the partial file and is reported below
                                file.delete();
                                throw e;
                            } finally {
                                // Both streams are closed whether the copy succeeded or threw; if
                                // closing throws, the outer catch reports the error.
                                if (inputStream != null) {
                                    inputStream.close();
                                }

                                if (fos != null) {
                                    fos.close();
                                }
                            }

                            // The file is missing only when the copy failed, and that path already
                            // jumped to the outer catch, so this check guards the share step.
                            if (file.exists()) {
                                // FileProvider turns the cache file into a content URI that other
                                // apps can be granted access to.
                                final Uri contentUri = FileProvider.getUriForFile(
                                        getCallbackContext(),
                                        "de.elralia.android.provider.files", // This needs to match the authorities attribute value
                                                // in the <provider> tag in AndroidManifest.xml
                                        file);
                                final Intent pdfViewIntent = new Intent(Intent.ACTION_SEND);
                                pdfViewIntent.setType("application/pdf");
                                pdfViewIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                // Grants the receiving app read access to the content URI for this
                                // one intent.
                                pdfViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                final PackageManager pm = getCallbackContext().getPackageManager();
                                // The chooser opens only if the fragment is still attached and
                                // some app can handle a PDF send; otherwise the downloaded file is
                                // left in the cache without any message.
                                if (getActivity() != null && pdfViewIntent.resolveActivity(pm) != null) {
                                    final Intent intentChooser = Intent.createChooser(pdfViewIntent, null);
                                    getActivity().startActivity(intentChooser);
                                }
                            }
                        } catch (IOException e) {
                            // Copy failures are reported with code -1, so they show an error and
                            // leave the screen instead of retrying.
                            MnpInfoFragment.this.onRequestError(getCallbackContext(), -1, ErrorMessages.getErrorMessage(result), "SUB_MNP_OUT_PDF");
                        }

                    } else {
                        MnpInfoFragment.this.onRequestError(getCallbackContext(), statusCode, ErrorMessages.getErrorMessage(result), "SUB_MNP_OUT_PDF");
                    }


                } else {
                    MnpInfoFragment.this.onRequestError(getCallbackContext(), -1, null, "SUB_MNP_OUT_PDF");
                }

                // Runs after every branch above, so the spinner shown in onClick is always hidden
                // once a response arrives.
                progressView.setVisibility(View.GONE);
            }
        };
    }


    /**
     * Rebuilds the whole list each time, so repeated loads never duplicate entries. For brands
     * other than "MMO", response must be non-null, because its getters are called without a check;
     * the only null caller is the "MMO" path in onCreateView.
     */
    public final void buildMnpOutItems(final MnpOutData response) {
        progressView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);

        this.items.clear();

        // The brand is checked again here, so the "MMO" notification is chosen even when data was
        // passed in.
        if (!"MMO".equals(SessionManager.getInstance().getBrand(getContext()))) {

        this.items.add(new DetailItem("",
                LocalizedStringProvider.getInstance().localize(getString(R.string.mnpinfo_header)),
                true));

        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_status)),
        "",
        false));

        // Missing dates and values are shown as a single space, so each row still appears with an
        // empty-looking value.
        String reqDate = response.getRequestDate() != null ? UiUtils.formatDate(response.getRequestDate()) : " ";
        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_reqDate)),
                reqDate,
                false));

        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_validity)),
                LocalizedStringProvider.getInstance().localize(getString(R.string.validity_info)),
                false));

        String lastName = response.getLastName() != null ? response.getLastName():" " ;
        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_lastname)),
                lastName,
                false));

        String firstName = response.getFirstName() != null ? response.getFirstName():" " ;
        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_firstname)),
                firstName,
                false));

        String dob = response.getDateOfBirth() != null ? UiUtils.formatDate(response.getDateOfBirth()):" " ;
        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_dob)),
                dob,
                false));

        String msisdn = response.getMsisdn() != null ? response.getMsisdn():" " ;
        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_msisdn)),
                msisdn,
                false));

        String code = response.getServiceProviderCode() != null ? response.getServiceProviderCode():" " ;
        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_provider)),
                code,
                false));

        String termDate = response.getTerminationDate() != null ? UiUtils.formatDate(response.getTerminationDate()):" " ;
        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_terminationdate)),
                termDate,
                false));

        String validityDate = response.getOptinValidity() != null ? UiUtils.formatDate(response.getOptinValidity()):" " ;
        this.items.add(new DetailItem(LocalizedStringProvider.getInstance().localize(getString(R.string.txt_mnpinfo_optinValidity)),
                validityDate,
                true));

        // The last entry is a section pointing to the PDF, and tapping it through the adapter
        // leads to onClick.
        this.items.add(new SectionItem(LocalizedStringProvider.getInstance().localize(getString(R.string.mnpinfo_infopdf))
        ));

        } else {
            // For "MMO" the list holds just this one notification entry.
            this.items.add(new DetailItem("",
                    LocalizedStringProvider.getInstance().localize(getString(R.string.mmo_mnpinfo_notification)),
                    false));
        }

        // The adapter may be absent if the layout has no list view, so notifying is skipped then.
        if(this.recyclerView != null && this.recyclerView.getAdapter() != null){
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier content with a single "no entry" message and hides both the spinner and
     * the placeholder.
     */
    public final void buildNotFoundItems() {
        progressView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);

        this.items.clear();

        this.items.add(new DetailItem("",
                LocalizedStringProvider.getInstance().localize(getString(R.string.mnpinfo_no_entry)),
                true));

        if(this.recyclerView != null && this.recyclerView.getAdapter() != null){
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Request keys other than the two listed are ignored, so no retry happens for them.
     */
    private void retryRequest(String requestKey) {
        switch (requestKey) {
            case "SUB_MNP_OUT":
                loadMnpOutData(true);
                break;
            case "SUB_MNP_OUT_PDF":
                loadMnpOutPdf(true);
                break;
        }
    }

    @Override
    public void onRequestError(Context context, int responseCode, final RequestData requestData, final String requestKey) {
        // Unauthorised -> the authentication token expired
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // After re-authentication the same request runs again with forceAds set to true.
            Runnable authCallback = () -> retryRequest(requestKey);

            AuthManager.getInstance().checkAuth(getContext(), authCallback);

        } else {
            // Show the error after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(() -> ErrorDisplay.showError(context, requestData), 500);
            // The error is posted to the main thread 500 ms later, while the back navigation
            // happens immediately, so the screen is left whenever a load fails with any non-401
            // code.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The spinner is shown here because loadMnpOutPdf does not show it; the PDF callback hides
        // it again.
        progressView.setVisibility(View.VISIBLE);
        loadMnpOutPdf(false);
    }
}
