/*
 * Shows banner images in a ViewPager and turns a tap on a banner into tracking plus navigation.
 * instantiateItem creates one ImageView per page and has Glide load the banner image into a
 * BannerImageTarget. Only when the bitmap arrives does the target attach the click handler and
 * report the bitmap size through listener. A click briefly disables the view, tracks the click
 * when a trackingId exists, then picks by banner type between a details deeplink, an external
 * link, a tariff deeplink or a generic action deeplink. setBanners replaces the whole list.
 */
package app.tariff

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import app.image.SizeReadyCallback
import de.elralia.android.R
import de.elralia.android.model.viewmodels.BannerViewModel
import de.elralia.android.model.singleton.DeeplinkHandler
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.UiHelpers
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class BannerPagerAdapter(private val launcher: ActivityResultLauncher<Intent>) :
    PagerAdapter() {
    /**
     * instantiateItem dereferences entries with !!, so every position shown must hold a non-null
     * banner.
     */
    private var bannersListViewModels: MutableList<BannerViewModel?> = ArrayList()
    /**
     * Receives the width and height of each banner bitmap once that page's image has loaded.
     */
    var listener: SizeReadyCallback? = null

    override fun getCount(): Int {
        return bannersListViewModels.size
    }

    /**
     * Pages are identified by the ImageView itself, since instantiateItem returns the view it
     * added.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val bannerImage = ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        val bannerViewModel = bannersListViewModels[position]

        // Caches both the raw and the transformed image on disk, gives up after 10000 ms and shows
        // the image without a fade.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .timeout(10000)
            .dontAnimate()

        // The bitmap is center-cropped and then rounded with a corner radius equal to
        // standard_margin in pixels. The target, not this method, puts it on screen.
        Glide.with(context)
            .asBitmap()
            .transform(
                CenterCrop(),
                RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.standard_margin))
            )
            .load(bannerViewModel!!.imageUrl)
            .apply(requestOptions)
            .into(BannerImageTarget(bannerImage, this, context, bannerViewModel))

        container.addView(bannerImage)
        return bannerImage
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem returns the ImageView it added to the container.
        container.removeView(`object` as ImageView)
    }

    /**
     * Always sets context, detail URL and tracking id. It adds the consent flags and texts only
     * when checkAdConsent is set, and a hardware flag and first product id only when a
     * productTarget exists.
     */
    private fun buildBundle(banner: BannerViewModel): Bundle {
        val bundle = Bundle()
        if (banner.checkAdConsent) {
            bundle.putBoolean("ADCONSENT_REQUIRED_BEW", banner.isAdConsentRequiredBew)
            bundle.putBoolean("ADCONSENT_REQUIRED_DAT", banner.isAdConsentRequiredDat)
            bundle.putString("ADCONSENT_HEADLINE", banner.adConsentHeadline)
            bundle.putString("ADCONSENT_SUBLINE", banner.adConsentSubline)
        }
        banner.productTarget?.let { productTarget ->
            bundle.putBoolean(
                "PROMO_TARIFF_WITH_HARDWARE",
                productTarget.hardwareClasses.isNotEmpty()
            )
            // The first tariff wins over the first tariff option. With both lists empty,
            // PROMO_TARIFF_OPTION_ID is not set at all.
            if (productTarget.tariffList.isNotEmpty()) {
                bundle.putString("PROMO_TARIFF_OPTION_ID", productTarget.tariffList[0].id)
            } else if (productTarget.tariffOptionList.isNotEmpty()) {
                bundle.putString(
                    "PROMO_TARIFF_OPTION_ID",
                    productTarget.tariffOptionList[0].id
                )
            }
        }
        bundle.putString("CONTEXT_DEEPLINK", banner.context)
        bundle.putString("PROMO_DETAIL_URL", banner.detailUrl)
        bundle.putString("PROMO_ID", banner.trackingId)
        return bundle
    }

    /**
     * Does nothing when there is no productTarget or both its lists are empty. Otherwise it opens
     * the "showTariff" deeplink for the first tariff, else the first tariff option. The context
     * must be an AppCompatActivity for the cast.
     */
    private fun openTariff(context: Context, banner: BannerViewModel) {
        val tariffOptionId: String?
        val productTarget = banner.productTarget ?: return
        tariffOptionId = if (productTarget.tariffList.isNotEmpty()) {
            productTarget.tariffList[0].id
        } else if (productTarget.tariffOptionList.isNotEmpty()) {
            productTarget.tariffOptionList[0].id
        } else {
            return
        }
        val deeplink = DeeplinkHandler.parseDeeplink(
            "showTariff",
            tariffOptionId,
            Bundle()
        )
        DeeplinkHandler.handleDeeplink(context as AppCompatActivity, deeplink)
    }

    private fun openDetails(
        context: Context,
        banner: BannerViewModel,
        launcher: ActivityResultLauncher<Intent>
    ) {
        // Banners that need ad consent use the "detailsWithAdConsent" action whatever their type;
        // others use their own type. This is the only navigation path that passes the launcher on.
        val deeplink = DeeplinkHandler.parseDeeplink(
            if (banner.checkAdConsent) "detailsWithAdConsent" else banner.type,
            banner.trackingId,
            buildBundle(banner)
        )
        DeeplinkHandler.handleDeeplink(context as AppCompatActivity, deeplink, launcher)
    }

    /**
     * Unlike openTariff, this always navigates, using actionContext as the action. The id is the
     * first tariff, else the first tariff option, else trackingId, and it stays null without a
     * productTarget. Example: a productTarget with empty lists and trackingId "t1" passes "t1".
     */
    private fun openTariffOrPromo(context: Context, banner: BannerViewModel) {
        var productId: String? = null
        val productTarget = banner.productTarget
        if (productTarget != null) {
            productId = if (productTarget.tariffList.isNotEmpty()) {
                productTarget.tariffList[0].id
            } else if (productTarget.tariffOptionList.isNotEmpty()) {
                productTarget.tariffOptionList[0].id
            } else {
                banner.trackingId
            }
        }
        val deeplink = DeeplinkHandler.parseDeeplink(
            banner.actionContext,
            productId,
            Bundle()
        )
        DeeplinkHandler.handleDeeplink(context as AppCompatActivity, deeplink)
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list need another call or
     * notifyDataSetChanged before the pager sees them.
     */
    fun setBanners(list: MutableList<BannerViewModel?>) {
        this.bannersListViewModels = list
        notifyDataSetChanged()
    }

    /**
     * Glide target holding the page's view, the adapter, the context and the banner, so the click
     * handler can be wired once the bitmap is ready.
     */
    internal class BannerImageTarget(
        private val view: ImageView,
        private val bannerPagerAdapter: BannerPagerAdapter,
        private val context: Context,
        private val banner: BannerViewModel
    ) : CustomTarget<Bitmap>() {

        override fun onResourceReady(
            bitmap: Bitmap,
            glideAnimation: Transition<in Bitmap>?
        ) {
            showBitmap(bitmap, glideAnimation)
        }

        /**
         * Nothing is reset here, so the ImageView keeps its last bitmap when Glide clears the
         * request.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}

        /**
         * On failure no click handler is attached and listener is not called, so the page stays
         * imageless and ignores taps.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            timber.log.Timber.d("BannerAdapter onLoadFailed")
        }

        fun showBitmap(
            bitmap: Bitmap,
            glideAnimation: Transition<in Bitmap>?
        ) {
            view.isEnabled = true
            view.setImageBitmap(bitmap)
            // Taps are handled only after the image is shown, so a banner whose image never loads
            // cannot be opened.
            view.setOnClickListener { v -> bannerPagerAdapter.onBannerClick(v, context, banner) }

            // Reports the transformed bitmap's pixel size, not the size of the view.
            bannerPagerAdapter.listener?.onSizeReady(bitmap.width, bitmap.height)
        }
    }

    /**
     * Disables the tapped view for 500 ms so rapid repeat taps are dropped, then tracks and
     * navigates.
     */
    fun onBannerClick(view: View, context: Context, banner: BannerViewModel) {
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, 500)

        // Tracking is skipped when there is no trackingId; a null type is sent as an empty string.
        banner.trackingId?.let {
            TrackingManager.getInstance(context).trackCarouselClick(
                "carousel:click",
                it,
                banner.type ?: ""
            )
        }

        // Example: type "info" with a url opens that link and skips deeplinks, while "info" with a
        // null or empty url does nothing. A null or unlisted type falls to openTariffOrPromo.
        when (banner.type) {
            "details" -> openDetails(context, banner, launcher)
            "info" -> {
                val urlStr = banner.url
                if (!urlStr.isNullOrEmpty()) {
                    UiHelpers.openUri(
                        context,
                        UiHelpers.getLinkUri(context, urlStr, true)
                    )
                }
            }
            "product" -> openTariff(context, banner)
            else -> openTariffOrPromo(context, banner)
        }
    }
}
