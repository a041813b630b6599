/*
 * Exposes one shared Showkase component for the inverted default button preview.
 */
package blocks

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview DefaultButtonInvertedPreview, built once at class load.
 */
object DefaultButtonInvertedPreviewHolder {
    /**
     * Filed in Default Group under the preview's own name; building it does not call the
     * composable, the stored lambda does that when shown.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_DefaultButtonInvertedPreview_null_Default Group_DefaultButtonInvertedPreview_0_null", "Default Group", "DefaultButtonInvertedPreview", "", { de.elralia.android.ui.common.composables.DefaultButtonInvertedPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
