/*
 * Provides one Showkase component for TariffAdditionalItemEntryHeaderPreview.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview TariffAdditionalItemEntryHeaderPreview, built once at class load.
 */
object TariffAdditionalItemEntryHeaderPreviewHolder {
    /**
     * Listed in group Callouts, not Tariff, under TariffAdditionalItemEntryHeader; the stored
     * lambda calls the preview composable only when Showkase displays the entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.tariff_TariffAdditionalItemEntryHeaderPreview_null_Callouts_TariffAdditionalItemEntryHeader_0_null", "Callouts", "TariffAdditionalItemEntryHeader", "", { de.elralia.android.ui.common.composables.tariff.TariffAdditionalItemEntryHeaderPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
