/*
 * Builds the app's top bar in Compose: a Material TopAppBar with a 4 dp shadow whose title slot
 * holds a logo and a profile icon. Only the profile icon reacts to touch: a tap calls
 * onProfileClicked and shows a ripple. The logo's colour depends on the system dark theme, and the
 * bar's background comes from the theme's secondary button colour. Two previews render the bar,
 * one for both light and dark mode and one for night mode alone.
 */
package de.elralia.android.ui.common.composables.toolbar

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.TopAppBar
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import theme.ThemeColors

/**
 * Takes only the click handler; the content, colours and sizes are fixed inside.
 */
@Composable
fun Toolbar(
    onProfileClicked: () -> Unit
) {

    // The full-width row with SpaceBetween puts the logo at the start and the profile icon at the
    // end.
    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In dark theme the logo is tinted white so it stays visible on the toolbar
                // background; in light theme it keeps its own colours.
                Image(
                    painter = painterResource(id = R.drawable.logo_red),
                    contentDescription = "Logo",
                    modifier = Modifier
                        .padding(top = 5.dp)
                        .alignByBaseline(),
                    colorFilter = if (isSystemInDarkTheme()) ColorFilter.tint(Color.White) else null
                )
                // Padding comes before clickable, so the 26dp end gap is not tappable, while the
                // unbounded ripple spreads past the icon.
                Image(
                    painter = painterResource(id = R.drawable.profile_placeholder),
                    contentDescription = "Profile",
                    modifier = Modifier
                        .padding(end = 26.dp)
                        .clickable(
                        interactionSource = remember {
                            // Remembered so the same interaction source, and its ripple state,
                            // survives recomposition.
                            MutableInteractionSource()
                        },
                        indication = ripple(bounded = false),
                        onClick = onProfileClicked
                    )
                )
            }
        },
        elevation = 4.dp,
        backgroundColor = ThemeColors.getSecondaryButtonColor()
    )
}

/**
 * Renders the bar in both light and dark mode with a click handler that does nothing.
 */
@PreviewLightDark
@Composable
fun ToolbarPreview() {
    // The trailing lambda is the onProfileClicked handler.
    Toolbar {}
}

/**
 * Renders night mode so the white-tinted logo can be checked.
 */
@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun ToolbarDarkPreview() {
    // Uses the same empty handler, rendered in night mode only.
    Toolbar {}
}
