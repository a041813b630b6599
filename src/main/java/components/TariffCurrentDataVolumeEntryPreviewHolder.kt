/*
 * Provides one Showkase component for TariffCurrentDataVolumeEntryPreview.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview TariffCurrentDataVolumeEntryPreview, built once at class load.
 */
object TariffCurrentDataVolumeEntryPreviewHolder {
    /**
     * Group Tariff, name TariffCurrentDataVolumeEntry; the lambda is stored here and Showkase
     * invokes it when the entry is shown.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.tariff_TariffCurrentDataVolumeEntryPreview_null_Tariff_TariffCurrentDataVolumeEntry_0_null", "Tariff", "TariffCurrentDataVolumeEntry", "", { de.elralia.android.ui.common.composables.tariff.TariffCurrentDataVolumeEntryPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
