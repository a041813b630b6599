/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * ReferralHistoryHeaderFreePreview from the history package.
 */
package app.kwk.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Preview entry for the referral history header, created once at class initialisation.
 */
object ReferralHistoryHeaderPreviewHolder {
    /**
     * Key and lambda say ReferralHistoryHeaderFreePreview while the display name drops the Free:
     * ReferralHistoryHeader.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralHistoryHeaderFreePreview_null_KWK_ReferralHistoryHeader_0_null", "KWK", "ReferralHistoryHeader", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.history.ReferralHistoryHeaderFreePreview() })

    /**
     * Always hands back the single instance held in the static field.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
