/*
 * Keeps one Showkase entry rendering NBATopPreview; the key writes the group as
 * "_ComponentParts(ignore)" without spaces, while the group argument keeps them.
 */
package app.nba.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Preview entry for the top part of the NBA layout, built once at class initialisation.
 */
object NbaTopPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.nba_NBATopPreview_null__ComponentParts(ignore)_NBATop_0_null", "_Component Parts (ignore)", "NBATop", "", { de.elralia.android.ui.fragment.dashboard.status.nba.NBATopPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
