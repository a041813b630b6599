package elements

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview PrimaryButtonPreview, built once at class load.
 */
object PrimaryButtonPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_PrimaryButtonPreview_null_Default Group_PrimaryButtonPreview_0_null", "Default Group", "PrimaryButtonPreview", "", { de.elralia.android.ui.common.composables.PrimaryButtonPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
