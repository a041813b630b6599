package pieces

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview FilterChipGroupPreview, built once at class load.
 */
object FilterChipGroupPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.tariff_FilterChipGroupPreview_null_FilterChipGroups_FilterChipGroup_0_null", "FilterChipGroups", "FilterChipGroup", "", { de.elralia.android.ui.fragment.dashboard.tariff.FilterChipGroupPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
