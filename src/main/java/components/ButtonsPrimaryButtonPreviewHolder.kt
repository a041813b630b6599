/*
 * Holds one Showkase entry for PrimaryButtonPreview, shared by every caller.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview PrimaryButtonPreview, built once at class load.
 */
object ButtonsPrimaryButtonPreviewHolder {
    /**
     * Filed in Default Group under PrimaryButtonPreview; the lambda runs the composable only when
     * Showkase renders the entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.buttons_PrimaryButtonPreview_null_Default Group_PrimaryButtonPreview_0_null", "Default Group", "PrimaryButtonPreview", "", { de.elralia.android.ui.common.composables.buttons.PrimaryButtonPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
