/*
 * Provides one Showkase component for TariffAdditionalItemEntryPreview.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview TariffAdditionalItemEntryPreview, built once at class load.
 */
object TariffAdditionalItemEntryPreviewHolder {
    /**
     * Group Tariff, name TariffAdditionalItemEntry; the preview composable is called through the
     * stored lambda when Showkase renders it.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.tariff_TariffAdditionalItemEntryPreview_null_Tariff_TariffAdditionalItemEntry_0_null", "Tariff", "TariffAdditionalItemEntry", "", { de.elralia.android.ui.common.composables.tariff.TariffAdditionalItemEntryPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
