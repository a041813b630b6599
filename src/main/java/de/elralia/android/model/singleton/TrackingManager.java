package de.elralia.android.model.singleton;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.annotation.NonNull;

import com.adobe.mobile.Analytics;

import de.elralia.android.model.utils.SharedPrefManager;

import java.util.ArrayList;

/**
 * Handles Analytics events and submits them to the Adobe Analytics framework.
 */
public final class TrackingManager {

    private static final String TAG = "TrackingManager";
    @SuppressLint("StaticFieldLeak")
    private static TrackingManager sInstance;
    private final Context mContext;
    private ArrayList<String> mSessionTrackingCalls;


    private TrackingManager(final Context context) {
        // Only the application context is kept, so the static instance does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized TrackingManager getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new TrackingManager(context);
        }

        return sInstance;
    }

    /**
     * track the given trackingstate
     *
     * @param trackingState state to track
     */
    public void track(@NonNull final TrackingState trackingState) {
        track(trackingState.toString(), trackingState.getAction());
    }

    /**
     * track the given state with given name
     *
     * @param trackingState state to track
     * @param name          name to set
     */
    public void track(@NonNull final TrackingState trackingState, @NonNull final String name) {
        track(trackingState.toString() + name, trackingState.getAction());
    }

    /**
     * track the given state and boolean
     *
     * @param trackingState state to track
     * @param isTrue        boolean to set
     */
    public void track(@NonNull final TrackingState trackingState, final boolean isTrue) {
        // "yes" or "no" is appended directly to the state's string with no separator.
        track(trackingState, String.valueOf(isTrue ? "yes" : "no"));
    }

    /**
     * track the given name and action
     *
     * @param name   of tracking
     * @param action decision
     */
    public void track(@NonNull final String name, final TrackingState.Action action) {
        // Actions other than the two handled are ignored. A null action throws
        // NullPointerException from the enum switch.
        switch (action) {
            case trackEvent:
                trackEvent(name);
                break;
            case trackPageView:
                trackPageView(name);
                break;
            default:
                break;
        }

    }

    /**
     * track name as event
     *
     * @param name to tevent
     */
    private void trackEvent(@NonNull final String name) {

        if (!isTrackingEnabled())
            return;

        final String name2 = escapeString(name);

        // Sent with no extra context data.
        Analytics.trackAction(name2, null);

    }

    /**
     * track name as page view
     *
     * @param name of the page
     */
    private void trackPageView(@NonNull final String name) {

        if (!isTrackingEnabled())
            return;

        final String name2 = escapeString(name);

        Analytics.trackState(name2, null);
    }

    /**
     * check if tracking enabled
     *
     * @return true if tracking is enabled
     */
    public boolean isTrackingEnabled() {
        // Read on every call, so toggling the preference takes effect immediately. Tracking is on
        // when the preference was never set.
        return SharedPrefManager.getBooleanFromPreferencesById(mContext, "TRACKING_ENABLED", true);
    }

    /**
     * @param inputString string to manipulate
     * @return now without whitespaces and line breaks.
     */
    private String escapeString(final String inputString) {
        // Only spaces and line feeds are replaced. Example: "My Page\nTop" becomes "My_Page_Top".
        // Tabs and other characters pass through.
        String output = inputString.replace(" ", "_");
        output = output.replace("\n", "_");

        return output;
    }

    /**
     * Null until the first add or clear. Returns the live list, not a copy.
     */
    public ArrayList<String> getSessionTrackingCalls() {
        return mSessionTrackingCalls;
    }

    public void clearSessionTrackingCalls() {
        mSessionTrackingCalls = new ArrayList<>();
    }

    public void addSessionTrackingCall(String pSessionTrackingCalls) {
        if (mSessionTrackingCalls == null) {
            mSessionTrackingCalls = new ArrayList<>();
        }

        this.mSessionTrackingCalls.add(pSessionTrackingCalls);
    }
}
