/*
 * Runs the start screen as a two-page ViewPager2. Swiping from the benefits page to the empty
 * second page moves the center content to a corner, fades in the logo and overlay, fades out the
 * pager and slides the child login fragment up from below the screen. Page scroll callbacks feed
 * onProgressChanged, which turns position and offset into a progress from 0 to 1 for
 * applyProgress. That math relies on start positions captured by a one-shot pre-draw listener, so
 * those positions must be measured first.
 */
package de.elralia.android.ui.fragment.start

import app.tariff.FragmentTabAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import de.elralia.android.R
import de.elralia.android.model.utils.BitmapHelper
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.ResponseCacheHelper
import de.elralia.android.model.utils.ScreenTracking
import de.elralia.android.model.utils.StatusMessages
import de.elralia.android.ui.fragment.BaseToolbarFragment
import app.session.ScreenMetrics
import timber.log.Timber
import login.LoginListener
import de.elralia.android.ui.fragment.EmptyPlaceholderFragment
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.max

class StartFragment : BaseToolbarFragment() {

    private var overlayImage: ImageView? = null
    private var headerView: View? = null
    private var contentLayout: ConstraintLayout? = null
    private var logoImage: ImageView? = null
    private var backgroundImage: ImageView? = null
    private var indicatorView: View? = null
    private var pager: ViewPager2? = null
    private var loginContainer: View? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Set from the SUB_CONTENT argument in onCreate; the value 50 makes the first layout pass jump
     * to the login page.
     */
    private var subContent = 0

    private var startX = 0f
    private var startY = 0f
    /**
     * Pixel height from a dimension resource, set in initLayoutListener and used to compute the
     * image's vertical position.
     */
    private var collapseDistance = 0f
    private var startImageY = 0f
    private var loginInitialY = 0f
    private var loginListener: LoginListener? = null
    /**
     * Offset seen on the previous page-0 scroll event; wasFullyShown becomes true once that
     * previous offset reached 0.99 and is reset on any other page.
     */
    private var lastProgress = 0f
    private var wasFullyShown = false

    private fun createPageChangeCallback(): ViewPager2.OnPageChangeCallback {
        return object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, pixel: Int) {
                onProgressChanged(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // The login listener is looked up again on every page selection by its tag in the
                // child fragment manager, and it may be null.
                activity?.let { act ->
                    val fragment = childFragmentManager.findFragmentByTag("LoginFragment") as LoginListener?
                    loginListener = fragment
                }

                // Page 1 is the login page: arriving there asks the login fragment to retry, and
                // on API level R exactly the root, navigation container and indicator are
                // recolored.
                if (position == 1) {
                    loginListener?.retryAfterDelay()
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                        activity?.let {
                            val view = it.findViewById<View>(R.id.root)
                            view.setBackgroundColor(
                                ContextCompat.getColor(view.context, R.color.background)
                            )

                            it.findViewById<View>(R.id.navigation_container)
                                .setBackgroundColor(
                                    ContextCompat.getColor(view.context, R.color.background)
                                )

                            it.findViewById<View>(R.id.start_indicator)
                                .setBackgroundResource(R.color.bottom_nav_background)
                        }
                    }
                }
            }
        }
    }

    private fun initLayoutListener() {
        collapseDistance = resources.getDimensionPixelSize(R.dimen.img_start_image_height_origin).toFloat()

        // Runs before drawing, when measured sizes are known, and unregisters itself after the
        // first pass that finds both the layout and the activity present.
        contentLayout?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Recorded on every call, even on passes that return early, so the value comes
                // from the last pass before removal.
                startImageY = backgroundImage?.y ?: 0f

                if (contentLayout == null || activity == null) return true

                contentLayout?.viewTreeObserver?.removeOnPreDrawListener(this)

                // Centers horizontally with integer math; for a usable width of 1080 and a
                // measured width of 600 this gives 540 - 300 = 240.
                contentLayout?.x = (ScreenMetrics.getUsableWidth(context) / 2 -
                        (contentLayout?.measuredWidth ?: 0) / 2).toFloat()

                contentLayout?.y = (headerView?.measuredHeight ?: 0).toFloat()

                startX = contentLayout?.x ?: 0f
                startY = contentLayout?.y ?: 0f

                // Start positions are known only from here on, so the non-animated jump to the
                // login page waits for this point.
                if (subContent == 50) showLoginPage(false)
                return true
            }
        })
    }

    private fun loadStartImage() {
        context?.let { ctx ->
            val cachedFile = File(ctx.cacheDir, "Startscreen-Image.jpeg")
            // A file in the cache directory takes precedence over the bundled asset; if opening
            // fails the error is logged and the image view is left as it was.
            val inputStream = if (!cachedFile.exists()) {
                try { ctx.assets.open("Startscreen-Image.jpeg") } catch (e: IOException) {
                    Timber.e(e, "Error loading start screen image from assets"); null
                }
            } else {
                try { FileInputStream(cachedFile) } catch (e: IOException) {
                    Timber.e(e, "Error loading start screen image from cache"); null
                }
            }
            inputStream?.let { stream ->
                val bitmap = BitmapHelper.decodeSampledBitmap(ctx, stream)
                backgroundImage?.setImageBitmap(bitmap)
            }
        }
    }

    fun showLoginPage(animated: Boolean) {
        pager?.setCurrentItem(1, animated)
        // A non-animated jump sets the final state directly with progress 1 instead of depending
        // on scroll callbacks.
        if (!animated) onProgressChanged(0, 1f)
    }

    private fun applyProgress(progress: Float) {
        overlayImage?.alpha = progress

        val targetX = resources.getDimensionPixelSize(R.dimen.img_start_margin_edge).toFloat()
        val statusBarHeight = contentLayout?.context?.let { DisplayHelper.getStatusBarHeight(it) } ?: 0
        val targetY = (resources.getDimensionPixelSize(R.dimen.img_start_floating_margin_edge_topy) + statusBarHeight).toFloat()

        // Linear interpolation: with startX 240 and targetX 32, progress 0.5 puts the layout at
        // 240 + (32 - 240) * 0.5 = 136.
        contentLayout?.x = startX + (targetX - startX) * progress
        contentLayout?.y = startY + (targetY - startY) * progress
        val baseY = startImageY + collapseDistance
        // For progress between 0 and 1, collapseDistance - collapseDistance * progress never
        // exceeds collapseDistance, so max picks collapseDistance and the result equals
        // startImageY.
        val targetImageY = baseY - max(collapseDistance, collapseDistance - (collapseDistance * progress))

        // The start image grows slightly while the login page slides in
        val scaleImage = 0.049999952f * progress + 1.0f + 0.15f
        logoImage?.alpha = progress
        indicatorView?.alpha = progress
        // scaleImage is 1.15 at progress 0 and about 1.2 at progress 1.
        backgroundImage?.scaleY = scaleImage
        logoImage?.y = targetImageY
        backgroundImage?.y = targetImageY
        // The pager fades three times faster than progress: at progress 0.2 alpha is 0.4, and from
        // one third onward it stays at 0.
        pager?.alpha = max(0f, 1 - progress * 3)
        // Slides the login container up from its parked position: with loginInitialY 2000,
        // progress 0.25 gives 1500 and progress 1 gives 0.
        loginContainer?.y = max(0f, loginInitialY - (loginInitialY * progress))
    }

    private fun onProgressChanged(position: Int, offset: Float) {
        // On page 0 the offset is the swipe fraction toward page 1; any other position means page
        // 1 is reached, so the full end state is applied.
        if (position == 0) {
            if (lastProgress >= 0.99f && !wasFullyShown) {
                wasFullyShown = true
            }
            lastProgress = offset
            applyProgress(offset)
        } else {
            wasFullyShown = false
            lastProgress = 0f
            applyProgress(1f)
        }
    }

    companion object {
        @JvmStatic
        @Keep
        fun newInstance(subcontentId: Int): StartFragment {
            val args = Bundle()
            args.putInt("SUB_CONTENT", subcontentId)
            val fragment = StartFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { subContent = it.getInt("SUB_CONTENT") }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_start, container, false)

        pageChangeCallback = createPageChangeCallback()

        pager = view.findViewById(R.id.viewPagerBenefits)
        // Page 0 is the benefits page and page 1 an empty placeholder, over which the login
        // fragment is animated in.
        val fragments = ArrayList<Fragment>().apply {
            add(BenefitsFragment.newInstance())
            add(EmptyPlaceholderFragment())
        }
        // Without an activity no adapter or page callback is set, so the pager stays empty and the
        // animation never runs.
        activity?.let {
            val adapter = FragmentTabAdapter(it, fragments)
            pager?.adapter = adapter
            pageChangeCallback?.let { callback -> pager?.registerOnPageChangeCallback(callback) }
        }

        backgroundImage = view.findViewById(R.id.img_start_image)
        loadStartImage()

        logoImage = view.findViewById(R.id.img_start_logo)
        indicatorView = view.findViewById(R.id.start_indicator)
        contentLayout = view.findViewById(R.id.start_center_content)
        overlayImage = view.findViewById(R.id.overlay_image)
        headerView = view.findViewById(R.id.main_header)

        initLayoutListener()

        view.findViewById<View>(R.id.loginContainer)?.takeIf { context != null }?.let {
            loginContainer = it
            // Parked at the screen height so it starts below the visible area.
            it.y = ScreenMetrics.getScreenHeight(context).toFloat()
            loginContainer?.let { loginInitialY = it.y }
            // The tag must match the lookup in onPageSelected; commitAllowingStateLoss lets the
            // commit go through even after state has been saved.
            childFragmentManager.beginTransaction()
                .replace(R.id.loginContainer, LoginFragment.newInstance(requireContext()), "LoginFragment")
                .commitAllowingStateLoss()
        }

        return view
    }

    override fun onDestroyView() {
        // Unregistering stops scroll callbacks from touching views of a destroyed view hierarchy.
        pager?.let { viewPager ->
            pageChangeCallback?.let { callback ->
                viewPager.unregisterOnPageChangeCallback(callback)
                pageChangeCallback = null
            }
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        activity?.let { act ->
            ScreenTracking.trackScreenView(
                act,
                act.javaClass.simpleName,
                StartFragment::class.java.simpleName
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes true when no network is available.
        activity?.let { StatusMessages.updateActivityView(it, !ResponseCacheHelper.isNetworkAvailable(view.context)) }
    }
}
