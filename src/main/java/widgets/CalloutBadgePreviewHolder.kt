/*
 * getPreview returns the same component on every call. Its lambda runs CalloutBadgePreview only
 * when the browser renders the entry.
 */
package widgets

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview CalloutBadgePreview, built once at class load.
 */
object CalloutBadgePreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_CalloutBadgePreview_null_Default Group_CalloutBadgePreview_0_null", "Default Group", "CalloutBadgePreview", "", { de.elralia.android.ui.common.composables.CalloutBadgePreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
