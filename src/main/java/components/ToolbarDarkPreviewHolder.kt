/*
 * Holds one Showkase entry for ToolbarDarkPreview, built on first access.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview ToolbarDarkPreview, built once at class load.
 */
object ToolbarDarkPreviewHolder {
    /**
     * Default Group, named after the preview; Showkase calls the stored lambda to draw it.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.toolbar_ToolbarDarkPreview_null_Default Group_ToolbarDarkPreview_0_null", "Default Group", "ToolbarDarkPreview", "", { de.elralia.android.ui.common.composables.toolbar.ToolbarDarkPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
