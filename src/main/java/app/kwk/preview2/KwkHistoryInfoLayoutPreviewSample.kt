/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * KWKHistoryInfoLayoutPreview from the kwk package; previewData is built when the object is first
 * used.
 */
package app.kwk.preview2

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Holder of one "KWK" preview entry with only static members; being abstract, it is never
 * instantiated and is read through the class.
 */
object KwkHistoryInfoLayoutPreviewSample {
    /**
     * Key segment, display name and lambda all use KWKHistoryInfoLayoutPreview.
     */
    private val previewData = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk_KWKHistoryInfoLayoutPreview_null_KWK_KWKHistoryInfoLayoutPreview_0_null", "KWK", "KWKHistoryInfoLayoutPreview", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.KWKHistoryInfoLayoutPreview() })

    /**
     * Every call returns the one instance built when the class loads.
     */
    fun getPreviewData(): ShowkaseBrowserComponent = previewData
}
