/*
 * Provides one Showkase component for TariffCostEntryHeaderPreview.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview TariffCostEntryHeaderPreview, built once at class load.
 */
object TariffCostEntryHeaderPreviewHolder {
    /**
     * Listed in group Callouts under TariffCostEntryHeader; the lambda keeps the composable call
     * until Showkase draws the entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.tariff_TariffCostEntryHeaderPreview_null_Callouts_TariffCostEntryHeader_0_null", "Callouts", "TariffCostEntryHeader", "", { de.elralia.android.ui.common.composables.tariff.TariffCostEntryHeaderPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
