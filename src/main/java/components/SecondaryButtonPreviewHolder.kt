/*
 * Holds one Showkase entry for SecondaryButtonPreview, shared by every caller.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview SecondaryButtonPreview, built once at class load.
 */
object SecondaryButtonPreviewHolder {
    /**
     * Filed in Default Group under SecondaryButtonPreview; Showkase calls the stored lambda when
     * it shows the entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.buttons_SecondaryButtonPreview_null_Default Group_SecondaryButtonPreview_0_null", "Default Group", "SecondaryButtonPreview", "", { de.elralia.android.ui.common.composables.buttons.SecondaryButtonPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
