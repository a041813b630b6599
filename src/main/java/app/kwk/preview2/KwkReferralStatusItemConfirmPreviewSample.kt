/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * ReferralStatusItemConfirmPreview from the kwk package.
 */
package app.kwk.preview2

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * The id's preview segment ReferralStatusItemConfirmPreview lacks the KWK prefix, while its
 * component segment and the display name keep it.
 */
object KwkReferralStatusItemConfirmPreviewSample {
    /**
     * Group and display name match KwkReferralStatusItemConfirmPreviewHolder's entry, which
     * renders the history package's function instead.
     */
    private val previewData = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk_ReferralStatusItemConfirmPreview_null_KWK_KWKReferralStatusItemConfirm_0_null", "KWK", "KWKReferralStatusItemConfirm", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.ReferralStatusItemConfirmPreview() })

    /**
     * Returns the shared instance built at class load.
     */
    fun getPreviewData(): ShowkaseBrowserComponent = previewData
}
