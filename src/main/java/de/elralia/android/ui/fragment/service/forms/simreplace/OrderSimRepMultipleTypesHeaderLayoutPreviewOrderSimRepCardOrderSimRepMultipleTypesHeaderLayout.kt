/*
 * Holds the OrderSimRepMultipleTypesHeaderLayoutPreview composable as a lambda value that other
 * code can invoke.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace

import androidx.compose.runtime.Composable

object OrderSimRepMultipleTypesHeaderLayoutPreviewOrderSimRepCardOrderSimRepMultipleTypesHeaderLayout {
    val previewContent: @Composable () -> Unit = @Composable {
        OrderSimRepMultipleTypesHeaderLayoutPreview()
    }
}
