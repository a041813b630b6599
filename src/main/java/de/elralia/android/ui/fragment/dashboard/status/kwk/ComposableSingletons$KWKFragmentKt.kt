/*
 * Keeps one shared composable lambda that draws ReferralStatusHeaderLayout as an item in a lazy
 * list.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$KWKFragmentKt` {

    /**
     * The LazyItemScope argument is ignored, and the integer key ties this instance to its
     * composition group.
     */
    var `lambda-1` = composableLambdaInstance(-928747492, false, @Composable { _: LazyItemScope ->
        ReferralStatusHeaderLayout()
    })


}
