/*
 * Computes pixel sizes for layout: the full window height, height and width minus navigation bar
 * and display cutout insets, and a content height that also removes the action bar and status bar.
 * Each size method uses the window-metrics API on Android 11 and later and the default display
 * size on older versions. A null context gives 1 rather than 0.
 */
package app.session

import android.content.Context
import android.graphics.Insets
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.WindowInsets
import android.view.WindowManager
import de.elralia.android.model.utils.DisplayHelper
import kotlin.math.roundToInt

object ScreenMetrics {
    fun getActionBarHeight(context: Context): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        // Resolves the theme's action bar size attribute and converts it to pixels with the
        // current density, so 56dp at density 3 becomes 168; if the theme lacks the attribute, the
        // height stays 0.
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        return actionBarHeight
    }

    fun getScreenHeight(context: Context?): Int {
        if(context == null) return 1

        val size = Point()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // SDK_INT above Q means Android 11 or later, where currentWindowMetrics exists; its bounds
        // cover the whole window, system bars included.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val windowMetrics = wm.currentWindowMetrics
            val bounds = windowMetrics.bounds
             bounds.height().toFloat().roundToInt()
        } else {
            wm.defaultDisplay.getSize(size)
             size.y.toFloat().roundToInt()
        }
    }

    // Height without navigation bar and display cutout insets
    fun getUsableHeight(context: Context?): Int {
        if(context == null) return 1

        val size = Point()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val windowMetrics = wm.currentWindowMetrics
            val bounds = windowMetrics.bounds
            val windowInsets: WindowInsets = windowMetrics.windowInsets
            // The insets are taken ignoring visibility, so hidden bars still reduce the size.
            val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars()
                        or WindowInsets.Type.displayCutout()
            )
            val insetsHeight: Int = insets.top + insets.bottom
            ( bounds.height() - insetsHeight).toFloat().roundToInt()
        } else{
            wm.defaultDisplay.getSize(size)
             size.y.toFloat().roundToInt()
        }

    }

    fun getContentHeight(context: Context?): Int {
        if(context == null) return 1
        // For example, a usable height of 2280, an action bar of 168 and a status bar of 63 give
        // 2049.
        return  getUsableHeight(context) - getActionBarHeight(context) - DisplayHelper.getStatusBarHeight(context)
    }

    // Width without navigation bar and display cutout insets
    fun getUsableWidth(context: Context?): Int {
        if(context == null) return 1

        val size = Point()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val windowMetrics = wm.currentWindowMetrics
            val bounds = windowMetrics.bounds
            val windowInsets: WindowInsets = windowMetrics.windowInsets
            val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars()
                        or WindowInsets.Type.displayCutout()
            )
            val insetsWidth: Int = insets.right + insets.left
            ( bounds.width() - insetsWidth).toFloat().roundToInt()
        } else{
            wm.defaultDisplay.getSize(size)
            size.x.toFloat().roundToInt()
        }

    }
}
