/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * ReferralHistoryItemFreePreview from the history package.
 */
package app.kwk.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Preview entry for the free referral status item, created once at class initialisation.
 */
object KwkReferralStatusItemFreePreviewHolder {
    /**
     * Key and lambda name ReferralHistoryItemFreePreview, the display name
     * KWKReferralStatusItemFree; a rename touches them separately.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralHistoryItemFreePreview_null_KWK_KWKReferralStatusItemFree_0_null", "KWK", "KWKReferralStatusItemFree", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.history.ReferralHistoryItemFreePreview() })

    /**
     * Always hands back the single instance held in the static field.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
