/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * ReferralStatusItemPendingPreview from the history package.
 */
package app.kwk.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Preview entry for the pending referral status item, created once at class initialisation and
 * shared.
 */
object KwkReferralStatusItemPendingPreviewHolder {
    /**
     * Group and display name match the entry of KwkReferralStatusItemPendingPreviewSample; only
     * the key and the rendered function differ.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralStatusItemPendingPreview_null_KWK_KWKReferralStatusItemPending_0_null", "KWK", "KWKReferralStatusItemPending", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.history.ReferralStatusItemPendingPreview() })

    /**
     * Always hands back the single instance held in the static field.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
