package de.elralia.android.model.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.elralia.android.R;
import app.session.ServiceDataManager;
import de.elralia.android.model.singleton.NavigationManager;
import de.elralia.android.ui.fragment.help.ContactFormFragment;
import de.elralia.android.ui.fragment.service.ServiceFragment;
import de.elralia.android.model.utils.SecurePrefs;
import de.elralia.android.model.utils.Utils;
import webcallbacks.WebFragmentCallbacks;

public class ElraliaWebClient extends WebViewClient {

    private final ProgressBar mProgressBar;
    private final IElraliaWebClient mClient;

    /**
     * When true, links stay in the WebView and only have their URL passed through Utils.trackUrl
     * with false. When false, shouldOverrideUrlLoading routes links itself.
     */
    private boolean mLoadInternal;
    /**
     * Hides the WebView from the first page start until a second after the first page finishes. It
     * is then cleared, so later pages show at once.
     */
    private boolean mInjectJS;
    /**
     * Delay in milliseconds before the WebView is shown after the first page finishes.
     */
    private static final int DELAY_VISIBILITY = 1000;
    private View mLoadingView;
    private WebFragmentCallbacks mCallbacks;

    public ElraliaWebClient(IElraliaWebClient oclient, ProgressBar progressBar, boolean loadInternal, boolean injctJS) {
        mClient = oclient;
        mProgressBar = progressBar;
        mLoadInternal = loadInternal;
        mInjectJS = injctJS;
    }

    /**
     * As above, with a view that covers the page until it has loaded.
     */
    public ElraliaWebClient(IElraliaWebClient oclient, ProgressBar progressBar, View loadingView, boolean loadInternal, boolean injctJS) {
        this(oclient, progressBar, loadInternal, injctJS);
        mLoadingView = loadingView;
    }

    /**
     * The fragment whose back and forward buttons follow the page history.
     */
    public void attach(WebFragmentCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!mLoadInternal) {
            mLoadInternal = false;
            Context context = view.getContext();

            if (mClient != null) {
                if (url != null && url.startsWith("elralia://")) {
                    mClient.onRedirectUrl(url);
                    return true;
                }

            } else {
                // Without a client the checks run in this order, so a URL containing /kontakt
                // opens the contact form even when it is an http or https link.
                if (url.contains("/kontakt")) {
                    Bundle contactArgs = new Bundle();
                    contactArgs.putInt("SUB_CONTENT", 64);
                    NavigationManager.INSTANCE.openFragment(context, ContactFormFragment.class, contactArgs, -1);

                    return true;

                } else if (url.startsWith("tel:")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(url));

                    // The link counts as handled even when no dialer can take it, so the WebView
                    // does not load the tel: URL itself.
                    if (dialIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(dialIntent);
                    }
                    return true;

                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Web links are not loaded here; their tracked form is handed to Utils.openUrl
                    // and the click is reported as handled.
                    Utils.openUrl(context, Utils.trackUrl(view.getContext(), url, true));
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Utils.trackUrl(view.getContext(), url, true));

                    // As with tel:, the click is handled even when no app can take the mail link.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    return true;
                }

                if (url.startsWith("faq://")) {
                    Bundle args = new Bundle();

                    String faqId = url.replace("faq://", "");
                    args.putString("topicId", faqId);

                    ServiceDataManager controller = ServiceDataManager.Companion.getInstance("default");

                    // The service screen opens only for a topic the default ServiceDataManager
                    // knows; an unknown id is still swallowed by returning true.
                    if (controller.getEntry(faqId) != null) {
                        args.putInt("SUB_CONTENT", 2);
                        NavigationManager.INSTANCE.openFragment(context, ServiceFragment.class, args, -1);
                    }

                    return true;
                }

            }
        } else {
            // Only the tracked form of the URL, not the original, reaches the default handling
            // below.
            url = Utils.trackUrl(view.getContext(), url, false).toString();
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (url != null && !url.startsWith("elralia://flexmode")) {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // The credentials go only to the app's own server; any other host gets the default, a cancel.
        if (host != null && host.equals(Uri.parse(SecurePrefs.Companion.getString(view.getContext(), "APP_BASE_URL", "")).getHost())) {
            handler.proceed("elralia", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        // Runs after every finished page so the fragment's back and forward buttons match the new
        // history.
        if (mCallbacks != null) {
            mCallbacks.updateNavigationButtons();
        }
        if (mInjectJS) {
            // Clearing the flag here means onPageStarted stops hiding the WebView for later pages,
            // and later finishes show it at once.
            mInjectJS = false;

            //wait to render the page correctly
            Handler handler = new Handler();
            handler.postDelayed(() -> view.setVisibility(View.VISIBLE), DELAY_VISIBILITY);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mInjectJS) {
            // INVISIBLE rather than GONE, so the WebView keeps its place and size in the layout
            // while the page renders.
            view.setVisibility(View.INVISIBLE);
        }
    }
}
