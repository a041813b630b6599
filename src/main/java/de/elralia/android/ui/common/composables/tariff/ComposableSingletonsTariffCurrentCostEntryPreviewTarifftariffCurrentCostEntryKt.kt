/*
 * Holds a single composable lambda that calls TariffCurrentCostEntryPreview, created once and
 * reused thereafter.
 */
package de.elralia.android.ui.common.composables.tariff

import androidx.compose.runtime.Composable

object ComposableSingletonsTariffCurrentCostEntryPreviewTarifftariffCurrentCostEntryKt {
    val previewLambda: @Composable () -> Unit = {
        TariffCurrentCostEntryPreview()
    }
}
