/*
 * Stores one composable lambda instance whose only job is to render KWKInfoLayoutPreview.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$KWKInfoLayoutPreviewKWKKWKInfoLayoutPreviewKt` {

    /**
     * Passing false for tracked means this wrapper is not tracked as changing across
     * recompositions.
     */
    var `lambda-1` = composableLambdaInstance(480383990, false, @Composable {
        KWKInfoLayoutPreview()
    })


}
