/*
 * Provides one Showkase component for TariffVolumeEntryHeaderPreview.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview TariffVolumeEntryHeaderPreview, built once at class load.
 */
object TariffVolumeEntryHeaderPreviewHolder {
    /**
     * Listed in group Callouts under TariffVolumeEntryHeader; the preview composable runs only
     * through the stored lambda.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.tariff_TariffVolumeEntryHeaderPreview_null_Callouts_TariffVolumeEntryHeader_0_null", "Callouts", "TariffVolumeEntryHeader", "", { de.elralia.android.ui.common.composables.tariff.TariffVolumeEntryHeaderPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
