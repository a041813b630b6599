/*
 * Collects stateless display helpers: it measures status and navigation bar heights, using window
 * metrics on Android R and newer and a system dimension resource below that. It also reads and
 * applies the night mode through AppCompatDelegate and injects a dark style sheet into WebView
 * pages. applyDisplayMode is the entry point for changing the mode: it calls setNightMode before
 * storing the value in SecurePrefs. getNavigationBarHeight relies on hasSoftNavigationBar when it
 * is given an AppCompatActivity.
 */
package de.elralia.android.model.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

object DisplayHelper {
    /**
     * Returns the status bar height
     *
     * @param context The current context
     *
     * @return The status bar height
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Starts at 0, so a missing status_bar_height resource on older releases yields a height
        // of 0.
        var statusBarHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics
            val windowInsets = windowMetrics.windowInsets
            // Takes the top inset of the combined system bars of the current window, in pixels, so
            // it follows the live window rather than a fixed resource value.
            statusBarHeight = windowInsets.getInsets(WindowInsets.Type.systemBars()).top
        } else {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
            }
        }
        return statusBarHeight
    }

    /**
     * Returns the navigation bar height
     *
     * @param context The current context
     *
     * @return The navigation bar height
     */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val navigationBarHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics
            val windowInsets = windowMetrics.windowInsets
            return windowInsets.getInsets(WindowInsets.Type.systemBars()).bottom
        } else {
            val resources = context.resources
            val identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // Picks the flag that suppresses the resource height. For an AppCompatActivity it is
            // the result of hasSoftNavigationBar; for any other context it is whether the device
            // reports a permanent menu key.
            val hasBackKey = if (context is AppCompatActivity) {
                hasSoftNavigationBar(context as Activity)
            } else {
                ViewConfiguration.get(context).hasPermanentMenuKey()
            }
            // The dimension resource is used only when that flag is false and the resource exists;
            // every other path below R falls through to 0.
            if (!hasBackKey) {
                if (identifier > 0) {
                    return resources.getDimensionPixelSize(identifier)
                }
            }
        }

        return navigationBarHeight
    }

    @JvmStatic
    fun isDarkMode(context: Context): Boolean {
        // Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES counts as dark; NIGHT_NO
        // and NIGHT_UNDEFINED both give false.
        val nightModeFlags = context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    @JvmStatic
    fun getThemeModeSetting(context: Context): String {
        return if (isDarkMode(context)) "automatic:dark" else "automatic:light"
    }

    /**
     * Set the display mode and writes it to the settings
     *
     * @param context The current context
     * @param darkMode Set dark mode
     */
    @JvmStatic
    fun applyDisplayMode(context: Context?, darkMode: Int) {
        // The mode is applied before anything is stored, so it takes effect even when context is
        // null and nothing is persisted.
        setNightMode(darkMode)
        if (context != null) {
            SecurePrefs.putInt(context, "DISPLAY_MODE", darkMode)

            // Writes null to seven stored string entries each time a display mode is applied.
            SecurePrefs.putString(context, "LAST_CANCELLATION_PRE_IMAGE1", null)
            SecurePrefs.putString(context, "LAST_CANCELLATION_PRE_IMAGE2", null)
            SecurePrefs.putString(context, "LAST_CANCELLATION_PRE_IMAGE2_PRE", null)
            SecurePrefs.putString(context, "LAST_CANCELLATION_PRE_IMAGE3", null)
            SecurePrefs.putString(context, "LAST_CHANGE_POST_IMAGE1", null)
            SecurePrefs.putString(context, "LAST_CHANGE_POST_IMAGE2", null)
            SecurePrefs.putString(context, "LAST_CHANGE_POST_IMAGE3", null)
        }
    }

    @JvmStatic
    fun prepareWebView(context: Context, webview: WebView) {
    }

    /**
     * Sets the appropriate night mode in the AppCompatDelegate class
     *
     * @param darkMode Set dark mode
     */
    @JvmStatic
    fun setNightMode(darkMode: Int) {
        // MODE_NIGHT_NO and MODE_NIGHT_YES pass straight through. Any other value picks
        // MODE_NIGHT_AUTO_BATTERY below Android Q (API 29) and MODE_NIGHT_FOLLOW_SYSTEM from Q on.
        when (darkMode) {
            AppCompatDelegate.MODE_NIGHT_NO -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            AppCompatDelegate.MODE_NIGHT_YES -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        }
    }

    /**
     * Injects a dark style sheet into the WebView content
     *
     * @param webView
     */
    @JvmStatic
    fun applyDarkModeCss(webView: WebView) {
        val css = "body {\n" +
                "                    color: #F1F1F1;\n" +
                "                    background-color: #121212;\n" +
                "                }"
        // Runs a javascript: URL in the loaded page that creates a style element holding the rule
        // above and appends it to the document head, so it only affects the page currently loaded.
        webView.loadUrl("javascript:(function() { \n" +
                "                var node = document.createElement('style');\n" +
                "    \n" +
                "                node.type = 'text/css';\n" +
                "                node.innerHTML = '" + css + "';\n" +
                "    \n" +
                "                document.head.appendChild(node);\n" +
                "         \n" +
                "                })()")
    }

    /**
     * Returns true if the height of the display metrics equals the real display height,
     * i.e. no navigation bar takes up screen space
     *
     * @param activity The current activity
     */
    fun hasSoftNavigationBar(activity: Activity): Boolean {
        val d = activity.windowManager.defaultDisplay
        val realDisplayMetrics = DisplayMetrics()
        d.getMetrics(realDisplayMetrics)
        val realHeight = realDisplayMetrics.heightPixels
        var displayHeight = 0
        // The real height is read through a reflective call to Display.getRealSize; if that call
        // throws, displayHeight stays 0 and the method returns false.
        try {
            val realPoint = Point()
            Display::class.java.getMethod("getRealSize", Point::class.java).invoke(d, realPoint)
            displayHeight = realPoint.y
        } catch (e: Exception) {
        }
        // Equal heights mean the metrics cover the full screen: 1920 against 1920 gives true, 1794
        // against 1920 gives false.
        return realHeight == displayHeight
    }
}
