/*
 * Keeps one composable lambda invoking TariffCurrentDataVolumeEntryPreview, built once with the
 * object and reused on reads.
 */
package de.elralia.android.ui.common.composables.tariff

import androidx.compose.runtime.Composable

object ComposableSingletonsTariffCurrentDataVolumeEntryPreviewTariffTariffCurrentDataVolumeEntryKt {
    val previewLambda: @Composable () -> Unit = {
        TariffCurrentDataVolumeEntryPreview()
    }
}
