/*
 * Keeps one Showkase entry for NBABottomPreview under group "_Component Parts (ignore)", shared
 * with NbaTopPreviewHolder's entry and apart from the "NBA" group of the full layout.
 */
package app.nba.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Preview entry for the bottom part of the NBA layout, built once at class initialisation.
 */
object NbaBottomPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.nba_NBABottomPreview_null__ComponentParts(ignore)_NBABottom_0_null", "_Component Parts (ignore)", "NBABottom", "", { de.elralia.android.ui.fragment.dashboard.status.nba.NBABottomPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
