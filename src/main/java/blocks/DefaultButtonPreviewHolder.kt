/*
 * Gives Showkase a single, reused browser entry for the default button preview.
 */
package blocks

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview DefaultButtonPreview, built once at class load.
 */
object DefaultButtonPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_DefaultButtonPreview_null_Default Group_DefaultButtonPreview_0_null", "Default Group", "DefaultButtonPreview", "", { de.elralia.android.ui.common.composables.DefaultButtonPreview() })

    /**
     * Returns the same object on every call, never a new copy.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
