package de.elralia.android.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import de.elralia.android.R
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.singleton.ElraliaFragmentManager
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.activities.BaseActivity
import de.elralia.android.ui.view.BaseAppBar
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

@Suppress("PrivatePropertyName", "unused", "PrivatePropertyName", "unused", "PrivatePropertyName")
abstract class BaseToolbarFragment : ToolbarFragment() {

    private var baseActivity: BaseActivity? = null

    protected var contentOverlay: View? = null

    /**
     * Thread-safe counters for tracking API requests and cached responses.
     */
    private val pendingRequests = AtomicInteger(0)
    private val cachedRequests = AtomicInteger(0)

    /**
     * Checks if the number of pending requests equals the given count.
     * @param count The value to compare against.
     * @return True if the pending request count equals the provided count, False otherwise.
     */
    fun isPendingCount(count: Int): Boolean = pendingRequests.get() == count

    /**
     * Whether the overlay is enabled; false by default.
     */
    open fun isOverlayEnabled(): Boolean = false

    /**
     * Called when the screen is shown again (its tab selected, or the screen above it closed).
     */
    open fun onShown() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            baseActivity = context
        }
    }

    /**
     * Loads the animation and attaches the listener.
     * */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Resource id 0 means no animation. Returning null leaves the transition to the framework.
        if (nextAnim == 0 || activity == null) return null

        val animation = AnimationUtils.loadAnimation(activity, nextAnim)
        // A listener is attached only when the host is a BaseActivity.
        baseActivity?.let { activity ->
            animation.setAnimationListener(WeakAnimationListener(activity, enter))
        }

        return animation
    }


    override fun onDetach() {
        super.onDetach()
        // Cleared here so the fragment does not retain the activity after detaching.
        baseActivity = null
    }

    /**
     * Holds the activity weakly so a running animation does not keep a finished activity alive.
     * Only an enter animation detaches the top fragment when it ends, and only if the activity
     * still exists.
     */
    class WeakAnimationListener(
        activity: AppCompatActivity,
        private val refreshOnEnd: Boolean
    ) : Animation.AnimationListener {

        private val activityRef = WeakReference(activity)

        override fun onAnimationRepeat(animation: Animation) { /* No-op */
        }
        override fun onAnimationStart(animation: Animation) { /* No-op */
        }

        override fun onAnimationEnd(animation: Animation) {
            val activity = activityRef.get()
            if (refreshOnEnd && activity != null) {
                ElraliaFragmentManager.getInstance().detachTopFragment()
            }
        }
    }

    /**
     * Configures the toolbar menu. The default implementation does nothing;
     * subclasses can override to customize the menu.
     */
    open fun configureMenu(menu: Menu) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appBar: BaseAppBar? = view.findViewById<BaseAppBar?>(R.id.app_bar)
    }

    /**
     * Counts a finished request: a fresh response decrements the pending
     * counter, a cached response increments the cached counter.
     */
    fun handleRequestResult(data: RequestData?) {
        // Null data counts nothing. A cached response raises the cached counter but leaves the
        // pending counter untouched.
        data?.let {
            if (!it.isCached) {
                decrementPending()
            } else {
                incrementCached()
            }
        }
    }

    /**
     * Thread-safe method to decrement pending network requests.
     */
    fun decrementPending() {
        pendingRequests.getAndDecrement()
    }

    /**
     * Thread-safe method to increment pending network requests.
     */
    fun incrementPending() {
        pendingRequests.getAndIncrement()
    }

    /**
     * Resets the request tracking counters to zero.
     */
    fun resetCounters() {
        pendingRequests.set(0)
        cachedRequests.set(0)
    }

    /**
     * Checks whether any cached responses were counted.
     */
    fun hasCachedRequests(): Boolean = cachedRequests.get() > 0

    /**
     * Increments the cached response counter.
     */
    fun incrementCached() {
        cachedRequests.getAndIncrement()
    }

    /**
     * No-op default. BaseWebFragment calls it in onResume before setting the toolbar label.
     */
    fun onResumeHook() {}

    fun applyToolbarTheme(menu: Menu?, isInverse: Boolean) {
        // Shows the overlay and hides the languages item, then tints the overlay black_60 when
        // inverse or transparent otherwise.
        showOverlayAndHideMenu(menu)
        context?.let {
            contentOverlay?.setBackgroundColor(ContextCompat.getColor(it, if (isInverse) R.color.black_60 else R.color.transparent))
        }
    }

    fun toggleLoadingState(rootView: View?, targetContentView: View?, showLoading: Boolean) {
        // The loading container and the content are always shown one at a time.
        rootView?.findViewById<View?>(R.id.loading_container)?.visibility = if (showLoading) View.VISIBLE else View.GONE
        targetContentView?.visibility = if (showLoading) View.GONE else View.VISIBLE
    }

    fun showErrorMessage(context: Context?, error: String?, trackError: Boolean) {
        if (context == null) return
        activity?.let { activity ->
            val scope = UserDataManager.getInstance().scope
            // A null error gets the generic no-connection titled snackbar unless the scope
            // contains "mydashboard:terminated". In that case a plain snackbar is shown with null
            // text.
            if (error == null && !scope.contains("mydashboard:terminated")) {
                val message = WordingManager.getInstance().lookup(context.getString(R.string.error_no_connection))
                val errorTitle = WordingManager.getInstance().lookup(context.getString(R.string.error_no))
                UiHelpers.showTitledSnackbar(
                    activity.findViewById<View>(R.id.root_coordinator_layout),
                    activity.findViewById<View>(R.id.bottom_navigation),
                    message,
                    errorTitle
                )

            } else {
                UiHelpers.showSnackbar(
                    activity.findViewById<View>(R.id.root_coordinator_layout),
                    activity.findViewById<View?>(R.id.bottom_navigation) ?: activity.findViewById<View>(R.id.main_frame),
                    error,
                    null,
                    false
                )
            }

            if (trackError) {
                TrackingManager.getInstance(context).trackError(
                    "error:show",
                    null, null,
                    TrackingManager.getInstance(context).previousScreen
                )
            }
        }
    }

    fun finishWithMessage(context: Context?, message: String, displaMessage: String?) {
        requireActivity().finish()
        NavigationManager.showSnackbar(context, message, displaMessage)
    }

    fun showOverlayAndHideMenu(menu: Menu?) {
        baseActivity?.findViewById<View?>(R.id.overall_progress_bar)?.visibility = View.VISIBLE
        contentOverlay?.visibility = View.VISIBLE
        menu?.findItem(R.id.menu_languages)?.isVisible = false
    }

    fun hideOverlayAndShowMenu(menu: Menu?) {
        // Exact inverse of showOverlayAndHideMenu.
        baseActivity?.findViewById<View?>(R.id.overall_progress_bar)?.visibility = View.GONE
        contentOverlay?.visibility = View.GONE
        menu?.findItem(R.id.menu_languages)?.isVisible = true
    }
}
