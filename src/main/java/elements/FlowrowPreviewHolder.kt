package elements

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview FlowrowPreview, built once at class load.
 */
object FlowrowPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_FlowrowPreview_null_Default Group_FlowrowPreview_0_null", "Default Group", "FlowrowPreview", "", { de.elralia.android.ui.common.composables.FlowrowPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
