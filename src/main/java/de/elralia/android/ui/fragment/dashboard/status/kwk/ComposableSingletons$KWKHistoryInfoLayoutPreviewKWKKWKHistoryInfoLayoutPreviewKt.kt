/*
 * Holds a single reusable composable lambda that renders KWKHistoryInfoLayoutPreview.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$KWKHistoryInfoLayoutPreviewKWKKWKHistoryInfoLayoutPreviewKt` {

    /**
     * Built once when the object loads, with tracking off, so readers share one instance rather
     * than allocating per call.
     */
    var `lambda-1` = composableLambdaInstance(-2069926986, false, @Composable {
        KWKHistoryInfoLayoutPreview()
    })


}
