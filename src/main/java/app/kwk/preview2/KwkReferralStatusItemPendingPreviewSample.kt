/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * ReferralStatusItemPendingPreview from the kwk package.
 */
package app.kwk.preview2

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * The id's preview segment ReferralStatusItemPendingPreview lacks the KWK prefix, while its
 * component segment and the display name keep it.
 */
object KwkReferralStatusItemPendingPreviewSample {
    /**
     * Group and display name match KwkReferralStatusItemPendingPreviewHolder's entry, which
     * renders the history package's function instead.
     */
    private val previewData = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk_ReferralStatusItemPendingPreview_null_KWK_KWKReferralStatusItemPending_0_null", "KWK", "KWKReferralStatusItemPending", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.ReferralStatusItemPendingPreview() })

    /**
     * Returns the shared instance built at class load.
     */
    fun getPreviewData(): ShowkaseBrowserComponent = previewData
}
