/*
 * Keeps a single composable lambda instance that renders ReferralStatusItemFreePreview.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ReferralStatusItemFreePreviewKWKKWKReferralStatusItemFreeKt` {

    /**
     * The fixed key identifies this group, and false for tracked keeps the instance untracked
     * across recompositions.
     */
    var `lambda-1` = composableLambdaInstance(678160150, false, @Composable {
        ReferralStatusItemFreePreview()
    })


}
