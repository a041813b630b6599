/*
 * Provides one Showkase component for TariffCurrentCostEntryPreview.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview TariffCurrentCostEntryPreview, built once at class load.
 */
object TariffCurrentCostEntryPreviewHolder {
    /**
     * Group Tariff, name tariffCurrentCostEntry with a lowercase first letter as given; Showkase
     * calls the stored lambda to draw the preview.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.tariff_TariffCurrentCostEntryPreview_null_Tariff_tariffCurrentCostEntry_0_null", "Tariff", "tariffCurrentCostEntry", "", { de.elralia.android.ui.common.composables.tariff.TariffCurrentCostEntryPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
