package elements

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview InlineIconPreview, built once at class load.
 */
object InlineIconPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_InlineIconPreview_null_Default Group_InlineIconPreview_0_null", "Default Group", "InlineIconPreview", "", { de.elralia.android.ui.common.composables.InlineIconPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
