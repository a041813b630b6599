/*
 * Static checks on fragments and on their resume state, with a tag taken from
 * FragmentTrackerCallbacks' simple class name.
 */
package de.elralia.android.tracker;

import androidx.fragment.app.Fragment;

/**
 * Helper methods for {@link FragmentTrackerCallbacks}.
 */
public abstract class TrackerUtils {
    public static final String TAG = FragmentTrackerCallbacks.class.getSimpleName();

    public static final String getTag() {
        return TAG;
    }

    /**
     * Delegates to isChildFragment, so it is true only when getParentFragment is non-null.
     */
    public static final boolean hasParentFragment(Fragment fragment) {
        return isChildFragment(fragment);
    }

    public static final boolean isResumedAndVisible(ResumeState state) {
        return isVisibleState(state);
    }

    public static final boolean isChildFragment(Fragment fragment) {
        return fragment.getParentFragment() != null;
    }

    /**
     * Both flags must hold, so a state that is resumed but not visible gives false.
     */
    public static final boolean isVisibleState(ResumeState state) {
        return state.getResumed() && state.getVisible();
    }
}
