/*
 * Keeps one Showkase entry, group and display name both NBA, whose stored lambda renders
 * NBAPreview; the top and bottom parts sit in another group.
 */
package app.nba.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Preview entry for the full NBA layout, built once at class initialisation.
 */
object NbaPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.nba_NBAPreview_null_NBA_NBA_0_null", "NBA", "NBA", "", { de.elralia.android.ui.fragment.dashboard.status.nba.NBAPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
