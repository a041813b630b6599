/*
 * Holds one shared composable lambda whose body renders ReferralStatusItemPendingPreview.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ReferralStatusItemPendingPreviewKWKKWKReferralStatusItemPendingKt` {

    /**
     * Initialised once with a constant key and tracking off, so every read yields this same lambda
     * object.
     */
    var `lambda-1` = composableLambdaInstance(2052039254, false, @Composable {
        ReferralStatusItemPendingPreview()
    })


}
