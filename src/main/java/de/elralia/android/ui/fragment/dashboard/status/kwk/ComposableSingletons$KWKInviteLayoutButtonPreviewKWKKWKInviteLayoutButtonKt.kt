/*
 * Wraps KWKInviteLayoutButtonPreview in one composable lambda instance held by this object.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$KWKInviteLayoutButtonPreviewKWKKWKInviteLayoutButtonKt` {

    /**
     * Created once at object initialisation and keyed by a fixed integer, so the same lambda is
     * reused wherever read.
     */
    var `lambda-1` = composableLambdaInstance(1028183920, false, @Composable {
        KWKInviteLayoutButtonPreview()
    })


}
