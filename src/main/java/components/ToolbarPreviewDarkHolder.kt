/*
 * Holds a Showkase entry that calls ToolbarPreview.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview ToolbarPreview, built once at class load.
 */
object ToolbarPreviewDarkHolder {
    /**
     * Same group, name and composable as ToolbarPreviewLightHolder's entry; only the key string
     * differs, so the two stay separate entries.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.toolbar_ToolbarPreview_null_Default Group_ToolbarPreview_1_null", "Default Group", "ToolbarPreview", "", { de.elralia.android.ui.common.composables.toolbar.ToolbarPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
