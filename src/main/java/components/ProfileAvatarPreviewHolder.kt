/*
 * Single Showkase component for ProfileAvatarPreview, created on first access.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview ProfileAvatarPreview, built once at class load.
 */
object ProfileAvatarPreviewHolder {
    /**
     * Default Group, named after the preview; the composable is called later through the stored
     * lambda.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_ProfileAvatarPreview_null_Default Group_ProfileAvatarPreview_0_null", "Default Group", "ProfileAvatarPreview", "", { de.elralia.android.ui.common.composables.ProfileAvatarPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
