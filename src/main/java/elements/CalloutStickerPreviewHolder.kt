package elements

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview CalloutStickerPreview, built once at class load.
 */
object CalloutStickerPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_CalloutStickerPreview_null_Default Group_CalloutStickerPreview_0_null", "Default Group", "CalloutStickerPreview", "", { de.elralia.android.ui.common.composables.CalloutStickerPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
