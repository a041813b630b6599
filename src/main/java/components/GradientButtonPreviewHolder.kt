/*
 * Holds one Showkase entry for GradientButtonPreview, shared by every caller.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview GradientButtonPreview, built once at class load.
 */
object GradientButtonPreviewHolder {
    /**
     * Filed in Default Group under GradientButtonPreview; the lambda is stored, and Showkase calls
     * it to draw the preview.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.buttons_GradientButtonPreview_null_Default Group_GradientButtonPreview_0_null", "Default Group", "GradientButtonPreview", "", { de.elralia.android.ui.common.composables.buttons.GradientButtonPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
