/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * ReferralStatusItemConfirmPreview from the history package.
 */
package app.kwk.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Preview entry for the confirmed referral status item, created once at class initialisation and
 * shared.
 */
object KwkReferralStatusItemConfirmPreviewHolder {
    /**
     * Group and display name match the entry of KwkReferralStatusItemConfirmPreviewSample; only
     * the key and the rendered function differ.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralStatusItemConfirmPreview_null_KWK_KWKReferralStatusItemConfirm_0_null", "KWK", "KWKReferralStatusItemConfirm", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.history.ReferralStatusItemConfirmPreview() })

    /**
     * Always hands back the single instance held in the static field.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
