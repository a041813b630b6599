/*
 * Provides one Showkase component for TariffAdditionalEntryHeaderPreview.
 */
package components

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview TariffAdditionalEntryHeaderPreview, built once at class load.
 */
object TariffAdditionalEntryHeaderPreviewHolder {
    /**
     * Listed in group Tariff under TariffAdditionalEntryHeader, without the Preview suffix; the
     * lambda defers the composable call until Showkase draws it.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables.tariff_TariffAdditionalEntryHeaderPreview_null_Tariff_TariffAdditionalEntryHeader_0_null", "Tariff", "TariffAdditionalEntryHeader", "", { de.elralia.android.ui.common.composables.tariff.TariffAdditionalEntryHeaderPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
