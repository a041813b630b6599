/*
 * Keeps three composable lambdas as fixed object-level values and exposes them through public
 * vals. One is a red text for a row-based delete button, and the other two are identical close
 * icons for navigation.
 */
package de.elralia.android.ui.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import theme.ThemeColors.kwkRed

object ComposableSingletons {
    /**
     * The RowScope receiver lets this serve as content for row-based slots such as button content.
     */
    private val lambda2: @Composable RowScope.() -> Unit = {
        Text(
            color = kwkRed,
            text = "LÖSCHEN"
        )
    }

    private val lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Navigation icon"
        )
    }

    /**
     * Same content as lambda1, but a separate instance exposed through getNavigationIconTwo.
     */
    private val lambda3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Navigation icon"
        )
    }

    // get-Methode für lambda2
    val getDeleteTextButton = lambda2

    // get-Methode für lambda1
    val getNavigationIconOne = lambda1

    val getNavigationIconTwo = lambda3
}
