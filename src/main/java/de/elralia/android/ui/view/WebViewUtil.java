/*
 * Keeps a web view clear of the on-screen keyboard. A global-layout listener on the activity's
 * decor view compares the visible display frame with the full screen height and pads the web
 * view's bottom by the difference. enable adds the listener and disable removes it, both only on
 * KitKat and later; both use the same listener instance, so removal matches.
 */
package de.elralia.android.ui.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

public class WebViewUtil {
    private final View mDecorView, mWebView;

    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            Rect r = new Rect();
            mDecorView.getWindowVisibleDisplayFrame(r);

            int screenHeight = mDecorView.getContext().getResources().getDisplayMetrics().heightPixels;

            // Height of the screen area below the visible frame, e.g. 1920 - 1100 = 820 pixels of
            // padding; 0 means nothing is covered.
            int keyboardHeight = screenHeight - r.bottom;

            if (keyboardHeight != 0) {
                // Pad the web view by the hidden part of the screen
                if (mWebView.getPaddingBottom() != keyboardHeight) {
                    mWebView.setPadding(0, 0, 0, keyboardHeight);
                }
            } else {
                if (mWebView.getPaddingBottom() != 0) {
                    mWebView.setPadding(0, 0, 0, 0);
                }
            }
            // The layout params height is changed in place to the visible frame height.
            mWebView.getLayoutParams().height = r.height();
        }
    };

    public WebViewUtil(Activity activity, WebView webView) {
        mDecorView = activity.getWindow().getDecorView();
        mWebView = webView;
    }

    public void enable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    public void disable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }
}
