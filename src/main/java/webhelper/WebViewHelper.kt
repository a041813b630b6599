/*
 * pauseTimers acts on every WebView in the process, so resume restarts the timers only while the
 * activity is not finishing. flush writes the cookies to storage at once.
 */
package webhelper

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebView

/**
 * Follows a web screen's pause and resume: the page's timers stop while the screen is away, and its
 * cookies (the payment session) are written to storage.
 */
class WebViewHelper(private val activity: Activity, private val webView: WebView) {

    fun pause() {
        webView.pauseTimers()
        CookieManager.getInstance().flush()
    }

    fun resume() {
        if (!activity.isFinishing) {
            webView.resumeTimers()
        }
    }
}
