/*
 * Holds one composable lambda instance that draws ReferralStatusItemConfirmPreview.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ReferralStatusItemConfirmPreviewKWKKWKReferralStatusItemConfirmKt` {

    /**
     * Allocated once when this object first loads, so each use reads the same untracked instance
     * instead of building another.
     */
    var `lambda-1` = composableLambdaInstance(-1008353898, false, @Composable {
        ReferralStatusItemConfirmPreview()
    })


}
