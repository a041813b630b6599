package de.elralia.android.model.singleton;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Provides various Screen information like height, width etc.
 */
public final class ScreenInfoProvider {

    private static ScreenInfoProvider sInstance;

    private ScreenInfoProvider() {
    }

    /**
     * Singleton.
     *
     * @return The instance.
     */
    public static synchronized ScreenInfoProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenInfoProvider();
        }

        return sInstance;
    }

    /**
     * Gets the screen height minus action bar and status bar.
     *
     * @param context The context.
     * @return The Screen height.
     */
    public int getScreenHeightMinusActionbar(final Context context) {

        int output;
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();

        // Without a window service the size stays 0 × 0, so heights and widths come out as 0.
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }

        // Example: 1920 px display, 168 px action bar, 72 px status bar gives 1920 − 168 − 72 =
        // 1680. On a 0 px size the result is negative.
        output = size.y;
        output -= getActionBarHeight(context);
        output -= getStatusBarHeight(context);

        // The int is widened to float and rounded back, which leaves pixel values unchanged.
        return Math.round(output);
    }

    /**
     * Gets the screen height.
     *
     * @param context The context.
     * @return The Screen height.
     */
    public int getScreenHeight(final Context context) {

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();

        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }

        return Math.round(size.y);
    }

    /**
     * Gets the screen width.
     *
     * @param context The context.
     * @return The Screen width.
     */
    public int getScreenWidth(final Context context) {

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();

        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }

        return Math.round(size.x);
    }

    /**
     * Get Statusbar height
     *
     * @param context context
     * @return Statusbarheight pixel
     */
    private int getStatusBarHeight(final Context context) {
        int result = 0;

        // Looks up the framework's own dimension by name. Returns 0 when the resource is not
        // found.
        final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Get default actionbar height
     *
     * @param context context
     * @return Actionbar height pixel
     */
    private int getActionBarHeight(final Context context) {
        int result = 0;

        final TypedValue tv = new TypedValue();

        // Returns 0 when the context's theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        return result;
    }

}
