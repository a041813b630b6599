/*
 * Wraps TariffAdditionalItemEntryPreview in one composable lambda, created on object
 * initialization and then reused.
 */
package de.elralia.android.ui.common.composables.tariff

import androidx.compose.runtime.Composable

object ComposableSingletonsTariffAdditionalItemEntryPreviewTariffTariffAdditionalItemEntryKt {
    val previewLambda: @Composable () -> Unit = {
        TariffAdditionalItemEntryPreview()
    }
}
