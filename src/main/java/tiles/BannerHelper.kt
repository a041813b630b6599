/*
 * Drives the banner pager. setBanners stores a list, and showBanner hands it to the adapter, shows
 * or hides the container and restarts the auto-advance timer. hideBanner and pause stop the timer.
 * The timer is one RxJava subscription, replaced on each showBanner, so at most one auto-advance
 * runs at a time.
 */
package tiles

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.viewpager.widget.ViewPager
import app.tariff.BannerPagerAdapter
import de.elralia.android.R
import de.elralia.android.model.viewmodels.BannerViewModel
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.Subscriptions
import java.util.concurrent.TimeUnit

/**
 * The marketing banner pager of the Status tab. With more than one banner it moves on by itself
 * every 5 seconds until the tab pauses or the user touches it; a tap opens the banner's target
 * (BannerPagerAdapter).
 */
class BannerHelper(contentView: View, launcher: ActivityResultLauncher<Intent>) {
    private val container: View? = contentView.findViewById(R.id.banner_container)
    private val pager: ViewPager? = contentView.findViewById(R.id.banner_pager)
    private val adapter = BannerPagerAdapter(launcher)
    private var banners: MutableList<BannerViewModel?> = ArrayList()
    private var timer: Subscription = Subscriptions.empty()

    init {
        pager?.adapter = adapter
        container?.visibility = View.GONE
        // Any touch stops auto-advance until the next showBanner. Returning false leaves the event
        // to the pager, so swiping still works.
        pager?.setOnTouchListener { _, _ ->
            timer.unsubscribe()
            false
        }
    }

    fun getBanners(): MutableList<BannerViewModel?> = banners

    fun setBanners(list: MutableList<BannerViewModel?>) {
        banners = list
    }

    fun showBanner() {
        adapter.setBanners(banners)
        container?.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
        // Unsubscribing first keeps a second showBanner from starting another timer beside the one
        // already running.
        timer.unsubscribe()
        if (banners.size > 1) {
            timer = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pager?.let { it.currentItem = (it.currentItem + 1) % adapter.count } }, { })
        }
    }

    fun hideBanner() {
        timer.unsubscribe()
        container?.visibility = View.GONE
    }

    fun pause() {
        timer.unsubscribe()
    }
}
