/*
 * Keeps a single composable lambda calling TariffAdditionalItemEntryHeaderPreview, initialized
 * once with its object and shared.
 */
package de.elralia.android.ui.common.composables.tariff

import androidx.compose.runtime.Composable

object ComposableSingletonsTariffAdditionalItemEntryHeaderPreviewCalloutsTariffAdditionalItemEntryHeaderKt {
    val previewLambda: @Composable () -> Unit = {
        TariffAdditionalItemEntryHeaderPreview()
    }
}
