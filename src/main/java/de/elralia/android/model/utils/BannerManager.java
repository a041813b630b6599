package de.elralia.android.model.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.singleton.AccountManager;
import de.elralia.android.model.singleton.WordingManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class to display and hide banners in an activity
 */
public final class BannerManager {


    private BannerManager() {

    }

    /**
     * Shows a banner in the activity with the offline last_request_time source
     *
     * @param activity Activity in which the banner should be displayed
     */
    public static void showConnectivityBanner(final Activity activity, final boolean isOffline) {
        final TextView view = activity.findViewById(R.id.banner_status);
        BannerManager.showBanner(activity, view, isOffline);
    }

    /**
     * Same as the Activity overload, but looks the banner up under the given view. The restricted
     * banner is still looked up in the activity.
     */
    public static void showConnectivityBanner(final Activity activity, final View parentView, final boolean isOffline) {
        final TextView view = parentView.findViewById(R.id.banner_status);
        BannerManager.showBanner(activity, view, isOffline);
    }

    /**
     * A missing banner view makes this a no-op.
     */
    private static void showBanner(final Activity activity, final TextView view, final boolean isOffline) {
        if (view != null) {
            long last = SharedPrefManager.getLongFromPreferencesById(view.getContext(), "LAST_REQUEST",
                    0L);


            String text;
            // A stored value of 0 means no request time was ever saved, so the wording without a
            // date is used.
            if (last != 0) {
                final Date date = new Date(last);
                // Example: a stored time of 5 March 2019, 14:07:09 gives "05.03.2019" and
                // "14:07:09". "kk" counts hours 1 to 24, so midnight shows as "24".
                final String day = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(date);
                final String time = new SimpleDateFormat("kk:mm:ss", Locale.GERMAN).format(date);
                // The {DATE} and {TIME} placeholders in the wording are filled from the stored
                // time.
                text = WordingManager.getInstance().lookup(view.getContext().getString(R.string.offline_banner))
                        .replace("{DATE}", day).replace("{TIME}", time);

            } else {
                text = WordingManager.getInstance().lookup(view.getContext().getString(R.string.offline_banner_no_date));
            }
            view.setText(text);
            view.setVisibility(isOffline ? View.VISIBLE : View.GONE);

            // show restricted mode banner
            if (!isOffline && AccountManager.getInstance().getRecentlyVerified()) {
                showRestrictedBanner(activity, true);
            }
        }
    }

    /**
     * Shows or hides the restricted mode banner.
     *
     * @param activity Activity in which the banner should be displayed
     * @param show shows message if show = true
     */
    public static void showRestrictedBanner(final Activity activity, boolean show) {
        // Shares the banner_status view with the connectivity banner, so whichever call runs last
        // decides the text and visibility.
        final TextView view = activity.findViewById(R.id.banner_status);
        if (view != null) {
            String wording_key = activity.getString(R.string.restricted_banner);
            final String message = WordingManager.getInstance().lookup(wording_key);
            view.setText(message);
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
