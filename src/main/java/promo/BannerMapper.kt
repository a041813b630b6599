package promo

import android.content.Context
import de.elralia.android.model.apimodel.ImageData
import de.elralia.android.model.apimodel.SingleBannerData
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.model.viewmodels.BannerViewModel

/**
 * Turns a marketing banner of the server into the view model the banner pager and the tile
 * carousel show: image paths joined to the core url, the promotion's target and ad-consent data,
 * the tile texts and the sections (banner, tile or both) it is shown in.
 */
object BannerMapper {

    @JvmStatic
    fun map(banner: SingleBannerData, context: Context): BannerViewModel {
        val promo = banner.bannerPromo
        return BannerViewModel(
            imageUrl = imageUrl(context, banner.bannerImage),
            actionContext = promo?.context,
            type = banner.type,
            // Without promotion data the banner's own tracking id is used.
            trackingId = promo?.id ?: banner.tracking,
            url = banner.url,
            context = promo?.context,
            detailUrl = promo?.detailUrl,
            checkAdConsent = promo?.isAdConsent ?: false,
            isAdConsentRequiredBew = promo?.isAdConsentRequiredBew ?: false,
            isAdConsentRequiredDat = promo?.isAdConsentRequiredDat ?: false,
            adConsentHeadline = promo?.adConsentHeadline,
            adConsentSubline = promo?.adConsentSubline,
            productTarget = promo?.productTarget,
            offerTileHeadline = banner.tilesHeadline,
            offerTileSubline = banner.tilesSubline,
            offerTileImageSm = imageUrl(context, banner.bannerTilesSm),
            offerTileImageLg = imageUrl(context, banner.bannerTilesLg),
            offerTilePrice = banner.tilesPriceValue,
            offerTilePricePrefix = banner.tilesPricePrefix,
            offerTilePriceType = banner.tilesPriceType,
            colorScheme = banner.colorScheme,
            volume = banner.tilesVolume,
            sections = banner.sections?.toList(),
        )
    }

    /** A path is put behind the core url; a full url stays as it is. */
    private fun imageUrl(context: Context, image: ImageData?): String? {
        val src = image?.src ?: return null
        if (src.startsWith("http")) return src
        val coreUrl = SecurePrefs.getString(context, "APP_CORE_URL", "") ?: ""
        return coreUrl.removeSuffix("/") + "/" + src.removePrefix("/")
    }
}
