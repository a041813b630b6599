/*
 * Holds the OrderSimRepClassicFooterLayoutPreview call as a no-argument composable lambda, for
 * passing wherever a composable function type is expected.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.classic

import androidx.compose.runtime.Composable

val OrderSimRepClassicFooterLayoutPreviewLambda: @Composable () -> Unit = {
    OrderSimRepClassicFooterLayoutPreview()
}
