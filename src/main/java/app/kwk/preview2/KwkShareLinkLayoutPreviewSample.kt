/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders KWKShareLinkLayoutPreview
 * from the kwk package; the lambda runs only when the browser shows the entry.
 */
package app.kwk.preview2

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * The id segment KWKShareLinkLayoutPreview differs from the display name KWKShareLinkLayout, so
 * keep the id, the name and the lambda import in step.
 */
object KwkShareLinkLayoutPreviewSample {
    private val previewData = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk_KWKShareLinkLayoutPreview_null_KWK_KWKShareLinkLayout_0_null", "KWK", "KWKShareLinkLayout", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.KWKShareLinkLayoutPreview() })

    /**
     * Returns the shared instance built at class load.
     */
    fun getPreviewData(): ShowkaseBrowserComponent = previewData
}
