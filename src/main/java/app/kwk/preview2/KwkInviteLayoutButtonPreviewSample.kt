/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * KWKInviteLayoutButtonPreview from the kwk package; the lambda runs only when the browser shows
 * the entry.
 */
package app.kwk.preview2

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * The id names KWKInviteLayoutButtonPreview while the display name is KWKInviteLayoutButton, so a
 * rename must update both and the imported lambda class.
 */
object KwkInviteLayoutButtonPreviewSample {
    private val previewData = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk_KWKInviteLayoutButtonPreview_null_KWK_KWKInviteLayoutButton_0_null", "KWK", "KWKInviteLayoutButton", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.KWKInviteLayoutButtonPreview() })

    /**
     * Returns the shared instance built at class load.
     */
    fun getPreviewData(): ShowkaseBrowserComponent = previewData
}
