/*
 * Base fragment that connects to the shared views of a hosting MainElraliaActivity: the toolbar
 * progress bar, a foreground blocker, the FAB, and the content area used for snackbars. onAttach
 * keeps the activity only when it is a MainElraliaActivity, and initCoordinatorComponents must run
 * after that before the loading helpers have any views to change. It also supplies empty hooks for
 * subclasses, an animation listener that detaches the top fragment after enter animations, and two
 * atomic counters for service calls and cached results.
 */
package de.elralia.android.ui.fragment;

import android.content.Context;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import de.elralia.android.R;
import de.elralia.android.ui.activities.MainElraliaActivity;
import de.elralia.android.model.singleton.ElraliaFragmentManager;
import de.elralia.android.model.singleton.UserDataManager;
import de.elralia.android.model.singleton.WordingManager;
import de.elralia.android.model.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CoordinatorFragment extends ToolbarFragment {
    /**
     * A value of -1 in mMenuRes means the fragment supplies no menu resource.
     */
    public static final int INVALID_MENU = -1;

    protected ProgressBar mActionbarLoader;
    private View mBlocker;

    protected int mMenuRes = INVALID_MENU;
    protected FloatingActionButton mFAB;

    protected MainElraliaActivity mActivity;

    /**
     * The counters are atomic, so updates from different threads are not lost; clearCounter resets
     * both to zero.
     */
    private final AtomicInteger mCallCounter = new AtomicInteger(0);
    private final AtomicInteger mCachedCounter = new AtomicInteger(0);

    public static class CustomAnimationListener implements Animation.AnimationListener {
        private final boolean mEnter;
        /**
         * A weak reference keeps the listener from holding the activity alive while an animation
         * runs.
         */
        private final WeakReference<AppCompatActivity> mActivity;

        CustomAnimationListener(AppCompatActivity activity, boolean enter) {
            mActivity = new WeakReference<>(activity);
            mEnter = enter;
        }

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            AppCompatActivity activity = mActivity.get();
            // Only enter animations detach the top fragment, and only while the activity still
            // exists; exit animations do nothing.
            if (mEnter && activity != null) {
                ElraliaFragmentManager.getInstance().detachTopFragment();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainElraliaActivity) {
            // Any other host leaves mActivity null. initCoordinatorComponents then cannot look up
            // views, while the snackbar helpers return quietly.
            mActivity = (MainElraliaActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are dropped on detach so the fragment does not hold the activity or its
        // FAB past attachment.
        mFAB = null;
        mActivity = null;
    }

    protected void initCoordinatorComponents() {
        mActionbarLoader = mActivity.findViewById(R.id.toolbar_progress_bar);
        mBlocker = mActivity.findViewById(R.id.foreground_block);
        mFAB = mActivity.findViewById(R.id.fab);

        // The FAB may be missing from the host layout, so the ripple colour is set only when it
        // was found.
        if (mFAB != null) {
            mFAB.setRippleColor(ContextCompat.getColor(mFAB.getContext(), R.color.colorButtonPressed));
        }
    }

    protected void showLoading(Menu menu) {
        if (mActionbarLoader != null) {
            mActionbarLoader.setVisibility(View.VISIBLE);
        }
        if (mBlocker != null) {
            mBlocker.setVisibility(View.VISIBLE);
        }

        // The save item is hidden during loading. hideLoading always shows it again, even if it
        // was hidden before loading began.
        if (menu != null && menu.findItem(R.id.save) != null) {
            menu.findItem(R.id.save).setVisible(false);
        }
    }

    protected void showLoading(Menu menu, boolean invert) {
        showLoading(menu);
        // invert chooses between the two blocker colours. Calling showLoading(menu) alone keeps
        // whichever colour was set last.
        if (mBlocker != null && getContext() != null) {
            mBlocker.setBackgroundColor(ContextCompat.getColor(
                    getContext(),
                    invert ? R.color.colorForegroundBlockInvert : R.color.colorForegroundBlock
            ));
        }
    }

    protected void hideLoading(Menu menu) {
        if (mActionbarLoader != null) {
            mActionbarLoader.setVisibility(View.GONE);
        }
        if (mBlocker != null) {
            mBlocker.setVisibility(View.GONE);
        }

        if (menu != null && menu.findItem(R.id.save) != null) {
            menu.findItem(R.id.save).setVisible(true);
        }
    }

    protected void showErrorSnackbar(Context context) {
        if (mActivity == null) {
            return;
        }

        UserDataManager userManager = UserDataManager.getInstance();

        List<String> mAssets = userManager.getScope();

        // Users whose scope is null or contains the terminated dashboard scope get no error
        // snackbar.
        if (mAssets == null || mAssets.contains("mydashboard:terminated")) {
            return;
        }

        WordingManager manager = WordingManager.getInstance();

        // The string resources act as keys that WordingManager.lookup resolves into the displayed
        // texts.
        String message = manager.lookup(context.getString(R.string.invalid_data_text));
        String locButton = manager.lookup(context.getString(R.string.invalid_data_button));

        Utils.showSnackBar(mActivity.findViewById(R.id.content), message, locButton,
                                false);
    }

    protected void addFloatingButtonAction() {
    }

    public boolean onOptionsItemClicked(MenuItem item) {
        return false;
    }

    public void bindMenu(Menu menu) {

    }

    public void showSnackbar(String string, String action) {
        if (mActivity != null) {
            Utils.showSnackBar(mActivity.findViewById(R.id.content), string, action);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnimation) {
        Animation anim = null;
        // A nextAnimation of 0 returns null, so no custom animation or detach listener is
        // attached.
        if (nextAnimation != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnimation);
            // mActivity may be null for another host type; the listener then never detaches
            // anything.
            anim.setAnimationListener(new CustomAnimationListener(mActivity, enter));
        }
        return anim;
    }

    protected void showInvalidData(View rootView,  @Nullable View contentView, boolean show) {
        View errorBlock = rootView.findViewById(R.id.error_block);

        if (errorBlock != null) {
            // The error block and the content view always get opposite visibilities.
            errorBlock.setVisibility((show) ? View.VISIBLE : View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility((show) ? View.GONE : View.VISIBLE);
        }
    }

    public boolean onBackPressed () {
        return false;
    }

    @MenuRes
    public int getMenuRes() {
        return mMenuRes;
    }

    protected void clearCounter() {
        mCallCounter.set(0);
        mCachedCounter.set(0);
    }

    protected void incrementCounter() {
        mCallCounter.getAndIncrement();
    }

    protected void decrementCounter() {
        mCallCounter.getAndDecrement();
    }

    protected boolean isCounter(int twoService) {
        // The counter must match exactly. For example, after two increments isCounter(2) is true,
        // and after a third it is false.
        return mCallCounter.get() == twoService;
    }

    protected void incrementCachedCounter() {
        mCachedCounter.getAndIncrement();
    }

    /**
     * Check, if there any data already cached.
     * @return true, if any fitting data was available
     */
    protected boolean hasCachedData() {
        return mCachedCounter.get() > 0;
    }
}
