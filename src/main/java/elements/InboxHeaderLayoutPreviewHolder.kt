package elements

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview InboxHeaderLayoutPreview, built once at class load.
 */
object InboxHeaderLayoutPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_InboxHeaderLayoutPreview_null_Default Group_InboxHeaderLayoutPreview_0_null", "Default Group", "InboxHeaderLayoutPreview", "", { de.elralia.android.ui.common.composables.InboxHeaderLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
