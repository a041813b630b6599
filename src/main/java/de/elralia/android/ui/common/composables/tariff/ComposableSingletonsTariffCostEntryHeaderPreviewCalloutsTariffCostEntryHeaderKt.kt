/*
 * Stores one composable lambda invoking TariffCostEntryHeaderPreview, built once when the object
 * initializes, then shared.
 */
package de.elralia.android.ui.common.composables.tariff

import androidx.compose.runtime.Composable

object ComposableSingletonsTariffCostEntryHeaderPreviewCalloutsTariffCostEntryHeaderKt {
    val previewLambda: @Composable () -> Unit = {
        TariffCostEntryHeaderPreview()
    }
}
