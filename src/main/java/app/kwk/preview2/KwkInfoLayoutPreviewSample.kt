/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders KWKInfoLayoutPreview from
 * the kwk package; the lambda runs only when the browser shows the entry.
 */
package app.kwk.preview2

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * The id embeds the preview name KWKInfoLayoutPreview, which here matches the display name.
 */
object KwkInfoLayoutPreviewSample {
    private val previewData = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk_KWKInfoLayoutPreview_null_KWK_KWKInfoLayoutPreview_0_null", "KWK", "KWKInfoLayoutPreview", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.KWKInfoLayoutPreview() })

    /**
     * Returns the shared instance built at class load, not a copy.
     */
    fun getPreviewData(): ShowkaseBrowserComponent = previewData
}
