package parts

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview KWKBannerPreview, built once at class load.
 */
object KWKBannerPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk.banner_KWKBannerPreview_null_KWK_KWKBanner_0_null", "KWK", "KWKBanner", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.banner.KWKBannerPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
