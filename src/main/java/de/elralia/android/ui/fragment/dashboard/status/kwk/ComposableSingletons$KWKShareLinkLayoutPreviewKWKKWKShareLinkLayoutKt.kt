/*
 * Provides a single shared composable lambda that shows KWKShareLinkLayoutPreview.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$KWKShareLinkLayoutPreviewKWKKWKShareLinkLayoutKt` {

    /**
     * The lambda takes no arguments and, with tracking disabled, stays the same instance across
     * recompositions.
     */
    var `lambda-1` = composableLambdaInstance(-480540028, false, @Composable {
        KWKShareLinkLayoutPreview()
    })


}
