/*
 * Hosts a payment form inside a WebView. onCreateView configures the WebView, its clients and its
 * settings, then calls the abstract loadToken, and setHtml is the protected entry point that
 * builds and loads the page. getHtml produces a small page that loads an external widget script
 * with the token in its session path, inlines android.css and holds a form carrying the token and
 * the type. For type "PAYPAL" with sub-content 73, LoadJSTAsk first downloads a helper script and
 * splices it into the page's placeholder before loading. onResume and onPause pair the WebView
 * lifecycle with WebViewUtil enable and disable.
 */
package de.elralia.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.FlexModelState;
import de.elralia.android.model.singleton.ApiManager;
import de.elralia.android.model.singleton.ApiSubscriber;
import de.elralia.android.model.singleton.DialogManager;
import de.elralia.android.model.singleton.TrackingState;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.webview.IElraliaWebClient;
import de.elralia.android.model.webview.ElraliaWebChromeClient;
import de.elralia.android.model.webview.ElraliaWebClient;
import de.elralia.android.ui.view.WebViewUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public abstract class BaseFlexModeWebViewFragment extends FormularFragment
        implements IElraliaWebClient, ApiSubscriber.Listener {
    protected FlexModelState mState;
    protected ApiManager mManager;
    protected WebView mWebView;
    protected String mMarket;
    protected boolean mIsSavedByUser;

    protected WebViewUtil mWebViewUtil;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_PAN keeps the layout from resizing when the keyboard opens, so the window pans to
        // the focused field instead.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mManager = ApiManager.getInstance();

        if (getArguments() != null) {
            // The sub-content is read before the clients are created, because isPayPal is derived
            // from it.
            setSubContent(getArguments().getInt("SUB_CONTENT"));
        }

        View rootView = inflater.inflate(R.layout.fragment_formular_payment_flexmode, container, false);
        mWebView = rootView.findViewById(R.id.flexmode_webview);
        ProgressBar progressBar = rootView.findViewById(R.id.webview_progress_bar);

        int color = ContextCompat.getColor(getContext(), R.color.colorAccent);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // Remote WebView debugging is turned on only for debuggable builds, and only on KitKat and
        // later, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Sub-content 73 sets the flag passed to ElraliaWebClient, and the same value gates the
        // helper-script download in setHtml.
        boolean isPayPal = getSubContent() == 73;

        mWebView.setWebViewClient(new ElraliaWebClient(this, progressBar, false, isPayPal));
        mWebView.setWebChromeClient(new ElraliaWebChromeClient(progressBar));

        WebSettings settings = mWebView.getSettings();
        // JavaScript is required for the widget script, while file URLs get neither cross-file nor
        // universal access.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // mMarket is stored for subclasses and is not read in this class.
        mMarket = UserDataManager.getInstance().getUserType(getActivity());

        mWebViewUtil = new WebViewUtil(getActivity(), mWebView);
        // loadToken runs last, so anything it loads uses the already configured clients and
        // settings.
        loadToken();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        initCoordinatorComponents();
        addFloatingButtonAction();
        updateToolbar(null);

        // Because this is the only assignment shown and it sets true, checkBackPressForDialog
        // takes its else branch after any resume and marks the back press as checked.
        mIsSavedByUser = true;
        mWebView.onResume();
        mWebViewUtil.enable();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping the load before onPause halts pending page work while the fragment is hidden.
        mWebView.stopLoading();
        mWebView.onPause();

        mWebViewUtil.disable();
    }

    @Override
    public void bindMenu(Menu menu) {
        super.bindMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.save);

        if (menuItem != null) {
            // The save item is hidden, and a save selection that still arrives is consumed without
            // any action.
            menuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // A detached fragment reports the event as handled without touching the missing
                // activity.
                if (getActivity() == null || !isAdded()) {
                    return true;
                }

                hideKeyboard();
                getActivity().onBackPressed();
                result = true;
                break;
            case R.id.save:
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean checkBackPressForDialog(DialogManager.OnDialogButtonClickListener ignored,
                                           TrackingState trackingState) {
        if (!mIsSavedByUser && !isOnBackPressedChecked()) {
            setOnBackPressedChecked(false);
        } else {
            setOnBackPressedChecked(true);
        }

        // The caller's listener is ignored and replaced. The main button marks the check done and
        // repeats the back press, so the second press goes through; the second button only marks
        // it done and stays on the page.
        return super.checkBackPressForDialog(new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String message) {

            }

            @Override
            public void onButtonClick(Activity activity, String tag, View view) {
                switch (view.getId()) {
                    case R.id.dialog_btn_main:
                        setOnBackPressedChecked(true);
                        activity.onBackPressed();
                        break;
                    case R.id.dialog_btn_second:
                        setOnBackPressedChecked(true);
                        break;
                }
            }
        }, trackingState);
    }

    protected abstract void loadToken();

    protected void setHtml(String token, String typeORG) {
        String baseUrl = "https://ctpe.net/frontend/widget/v4/widget.js";
        // The token is URI-encoded into a jsessionid path parameter placed before the query
        // string, so the script request carries the session.
        String scriptSrc = baseUrl + ";jsessionid=" + Uri.encode(token) + "?language=de&style=plain";

        String html = getHtml(scriptSrc, token, typeORG);

        // Only type "PAYPAL" considers the helper script; every other type loads the page
        // immediately.
        if (typeORG != null && typeORG.equals("PAYPAL")) {
            LoadJSTAsk load = new LoadJSTAsk();
            load.setWebView(mWebView);
            load.setBase(baseUrl);
            load.setHTML(html);
            String scriptUrl = null;
            if (getSubContent() == 73) {
                // An empty APP_CORE_URL gives no helper URL, so the page loads with the
                // placeholder still inside its script tag.
                String elraliaBase = SharedPrefManager.getStringFromPreferencesById(getContext(), "APP_CORE_URL", "");
                if (!TextUtils.isEmpty(elraliaBase)) {
                    scriptUrl = elraliaBase + "js/paypal-click-helper.static.js";
                }
            }

            if (scriptUrl != null) {
                // On this path the page is loaded later, in onPostExecute, after the download
                // finishes.
                load.execute(scriptUrl);
            } else {
                // The widget script URL serves as the base URL, so relative references in the page
                // resolve against it.
                mWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                mWebView.refreshDrawableState();
            }
        } else {
            mWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
            mWebView.refreshDrawableState();
        }
    }

    protected String getHtml(String url, String token, String typeORG ) {
        String css = "";

        try { // append all lines of android.css to css string
            BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("android.css")));
            String strLine;

            // CSS lines are joined without separators. If reading fails, css keeps what was read
            // so far (possibly nothing) and the page is still built.
            while ((strLine = reader.readLine()) != null) {
                css += strLine;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        String htmlS = "";
        htmlS += "<!doctype html>";
        htmlS += "<html>";
        htmlS += "<head>";
        // The placeholder tag is emitted only for "PAYPAL", so LoadJSTAsk's replace has nothing to
        // match for other types.
        if (typeORG.equals("PAYPAL")) {
            htmlS += "<script >#paypaljs#</script>";
        }
        // The script URL and the token are HTML-encoded into attributes, and the type is encoded
        // as the form's text content.
        htmlS += "<script async src=\"" + TextUtils.htmlEncode(url) + "\" ></script>";
        htmlS += "<style>" + css + "</style>";
        htmlS += "</head>";
        htmlS += "<body>";
        htmlS += "<form action=\"elralia://flexmode\" id=\"" + TextUtils.htmlEncode(token) + "\">";
        htmlS += TextUtils.htmlEncode(typeORG);
        htmlS += "</form>";
        htmlS += "</body>";
        htmlS += "</html>";
        return htmlS;
    }

    /**
     * The web view, HTML and base must be set through the setters before execute, because
     * onPostExecute uses all three.
     */
    private class LoadJSTAsk extends AsyncTask<String, Void, String> {

        private WebView mWebView;
        private String mHTML;
        private String mBase;

        @Override
        protected String doInBackground(String... strings) {

            // Only the first URL argument is used.
            String scriptUrl = strings[0];

            try {
                String response = null;
                try {
                    InputStream stream = new URL(scriptUrl).openStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        // Re-adding the line breaks keeps the script valid; joined lines would let
                        // a JavaScript line comment swallow the code after it.
                        sb.append(line).append("\n");
                    }

                    response = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An IOException yields a null response, and any other exception is logged and
                // also returns null.
                return response;
            } catch(Exception e) {
                Log.e("ElraliaApplication", "LoadJSTAsk " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {


            // A null or empty download leaves the placeholder in place, but the page is still
            // loaded either way, so the form always appears.
            if (!TextUtils.isEmpty(result)) {
                mHTML = mHTML.replace("#paypaljs#", result);
            }
            mWebView.loadDataWithBaseURL(mBase, mHTML, "text/html", "UTF-8", null);
            mWebView.refreshDrawableState();
        }

        private void setWebView(WebView webView) {
            mWebView = webView;
        }

        public void setBase(String base) {
            mBase = base;
        }

        private void setHTML(String html) {
            mHTML = html;
        }
    }

}
