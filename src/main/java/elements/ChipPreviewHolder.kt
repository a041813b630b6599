package elements

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview ChipPreview, built once at class load.
 */
object ChipPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_ChipPreview_null_Default Group_ChipPreview_0_null", "Default Group", "ChipPreview", "", { de.elralia.android.ui.common.composables.ChipPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
