/*
 * Shows a localized banner in a TextView when FeatureAccess.isContractRenewalEligible returns true
 * and the banner was not closed within the last 28 days. showBanner waits for customer data.
 * setBannerVisible shows or hides the text and attaches the touch handler. onBannerTouch either
 * closes the banner and stores the next check time in SecurePrefs, or switches to tab 1 and asks
 * TariffFragment to scroll.
 */
package app.consumption.view

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.image.FeatureAccess
import app.util.getLocalizedString
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.ui.fragment.RootFragment
import de.elralia.android.ui.fragment.dashboard.TariffFragment

object VvlBanner {

    @JvmStatic
    fun showBanner(view: TextView, activity: FragmentActivity?) {
        val customer = UserDataManager.getInstance().customer

        if (view.context != null && customer != null) {
            // The default of 0 means a banner that was never closed passes the time check.
            val nextCheck = SecurePrefs.getLong(view.context, "VVL_BANNER_CLOSED_CHECK_NEXT", 0L)
            val show = System.currentTimeMillis() > nextCheck && FeatureAccess.isContractRenewalEligible()
            setBannerVisible(view, activity, show)
        } else {
            // Until customer data is loaded, the check repeats every 100 ms by reposting itself on
            // the view.
            view.postDelayed({ retryShowBanner(view, activity) }, 100L)
        }
    }

    private fun retryShowBanner(view: TextView, activity: FragmentActivity?) {
        showBanner(view, activity)
    }

    fun onBannerTouch(view: TextView, activity: FragmentActivity?, v: View, event: MotionEvent): Boolean {

        if (MotionEvent.ACTION_UP == event.action) {

            val location = IntArray(2)
            view.getLocationOnScreen(location)

            // A touch on the trailing padding area closes the banner
            if (event.rawX >= (location[0] + view.width - view.totalPaddingRight)) {
                setBannerVisible(view, activity, false)
                // 4 × 7 × 24 × 60 × 60 × 1000 = 2,419,200,000 ms, so a closed banner stays hidden
                // for 28 days.
                val twentyEightDays = 4 * 7 * 24 * 60 * 60 * 1000L
                SecurePrefs.putLong(view.context, "VVL_BANNER_CLOSED_CHECK_NEXT", System.currentTimeMillis() + twentyEightDays)
            } else if (activity != null) {
                TrackingManager.getInstance(view.context)
                        .trackBannerClick("vvl banner", "deeplink")
                // After switching to tab 1, it looks for the TariffFragment inside the
                // RootFragment tagged "TariffFragment"; if either is missing, no scroll is
                // scheduled.
                NavigationManager.changeTab(activity, 1)
                val rootFragment = activity.supportFragmentManager.findFragmentByTag("TariffFragment") as RootFragment?
                val tariffFragment = rootFragment?.childFragmentManager?.findFragmentByTag(TariffFragment::class.java.canonicalName) as TariffFragment?
                tariffFragment?.scheduleScroll("scrollTariff")
            }
        }
        // Every event is consumed, so the TextView never handles touches itself.
        return true
    }

    fun setBannerVisible(text: TextView, activity: FragmentActivity?, visible: Boolean) {
        if (!visible || text.context == null) {
            text.visibility = View.GONE
        } else {
            text.visibility = View.VISIBLE
            text.text = text.context.getLocalizedString(R.string.vvl_banner)
            text.setOnTouchListener { v, event -> onBannerTouch(text, activity, v, event) }
        }
    }
}
