package elements

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview gradientPreview, built once at class load.
 */
object GradientPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_gradientPreview_null_Default Group_gradientPreview_0_null", "Default Group", "gradientPreview", "", { de.elralia.android.ui.common.composables.gradientPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
