/*
 * Wraps TariffVolumeEntryHeaderPreview in a single composable lambda, created once at object
 * initialization and shared.
 */
package de.elralia.android.ui.common.composables.tariff

import androidx.compose.runtime.Composable

object ComposableSingletonsTariffVolumeEntryHeaderPreviewCalloutsTariffVolumeEntryHeaderKt {
    val previewLambda: @Composable () -> Unit = {
        TariffVolumeEntryHeaderPreview()
    }
}
