/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * ReferralStatusItemFreePreview from the kwk package.
 */
package app.kwk.preview2

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * The id's preview segment ReferralStatusItemFreePreview lacks the KWK prefix, while its component
 * segment and the display name keep it.
 */
object KwkReferralStatusItemFreePreviewSample {
    /**
     * Display name matches KwkReferralStatusItemFreePreviewHolder's entry, which renders
     * ReferralHistoryItemFreePreview of the history package instead.
     */
    private val previewData = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk_ReferralStatusItemFreePreview_null_KWK_KWKReferralStatusItemFree_0_null", "KWK", "KWKReferralStatusItemFree", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.ReferralStatusItemFreePreview() })

    /**
     * Returns the shared instance built at class load.
     */
    fun getPreviewData(): ShowkaseBrowserComponent = previewData
}
