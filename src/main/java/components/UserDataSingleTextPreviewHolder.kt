/*
 * Holds one Showkase entry for UserDataSingleTextPreview, shared by every caller.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview UserDataSingleTextPreview, built once at class load.
 */
object UserDataSingleTextPreviewHolder {
    /**
     * Filed in Default Group under the preview's name; the composable is called through the stored
     * lambda when shown.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_UserDataSingleTextPreview_null_Default Group_UserDataSingleTextPreview_0_null", "Default Group", "UserDataSingleTextPreview", "", { de.elralia.android.ui.common.composables.UserDataSingleTextPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
