/*
 * Holds one composable lambda that calls TariffAdditionalEntryHeaderPreview, built once and reused
 * on every read.
 */
package de.elralia.android.ui.common.composables.tariff

import androidx.compose.runtime.Composable

object ComposableSingletonsTariffAdditionalEntryHeaderPreviewTariffTariffAdditionalEntryHeaderKt {
    val previewLambda: @Composable () -> Unit = {
        TariffAdditionalEntryHeaderPreview()
    }
}
