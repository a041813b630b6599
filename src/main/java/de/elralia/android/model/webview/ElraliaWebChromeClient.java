/*
 * Reacts to WebView progress, new-window and console events. When loading reaches the finish
 * threshold, it hides the progress bar and asks the attached fragment to refresh its navigation
 * buttons. Requests to open a new window are sent outside the WebView instead.
 */
package de.elralia.android.model.webview;

import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import de.elralia.android.model.utils.Utils;
import webcallbacks.WebFragmentCallbacks;

public class ElraliaWebChromeClient extends WebChromeClient {

    /**
     * A load counts as done at 99 or 100, so the bar hides even when the last report stops short
     * of 100.
     */
    private static final int PROGRESS_FINISHED = 99;

    private final ProgressBar mProgressBar;
    /**
     * Stays null until attach is called. Before then the buttons are simply not refreshed.
     */
    private WebFragmentCallbacks mCallbacks;

    public ElraliaWebChromeClient(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    /**
     * The fragment whose back and forward buttons follow the page history.
     */
    public void attach(WebFragmentCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Nothing here shows the bar again, so a later page load leaves it hidden.
        if (newProgress >= PROGRESS_FINISHED) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mCallbacks != null) {
                mCallbacks.updateNavigationButtons();
            }
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The target URL comes from the element last hit-tested in the page, not from resultMsg.
        String url = view.getHitTestResult().getExtra();
        if (url != null) {
            Utils.openUrl(view.getContext(), Uri.parse(url));
        }

        // Returning false tells WebView that no new window was created, so resultMsg is never
        // used.
        return false;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("ElraliaApplication", "onConsoleMessage: " + consoleMessage);
        return super.onConsoleMessage(consoleMessage);
    }
}
