/*
 * Draws a header as a vertical stack of centred texts above a down chevron. Each text is built by
 * reading a string resource and passing it through WordingManager's lookup. Clicking the chevron
 * is the only interaction, and it hands control back to the caller through the navigate callback.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

/**
 * navigate is called once per click on the chevron and nowhere else, so the caller decides what
 * the chevron does.
 */
@Composable
fun shareLinkHeaderLayout(navigate: () -> Unit) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Uppercasing happens after lookup, so it applies to whatever text lookup returns; the
        // 36.dp top padding spaces the headline from content above.
        Text(
            text = WordingManager.getInstance()
                .lookup(stringResource(id = R.string.kwk_activator_header)).uppercase(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 36.dp),
            color = ThemeColors.getColorTextDefault(),
            textAlign = TextAlign.Center,
            style = AppTypography.headlineStyle,
        )

        // This 8.dp gap sits between headline and title; the caption further down gets its spacing
        // from its own top padding instead.
        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = WordingManager.getInstance()
                .lookup(stringResource(id = R.string.kwk_activator_title)),
            modifier = Modifier
                .fillMaxWidth(),
            color = ThemeColors.getColorTextDefault(),
            textAlign = TextAlign.Center,
            style = AppTypography.bodyStyle
        )
        // Unlike the full-width texts above, this caption only wraps its content, so Column
        // alignment centres it rather than TextAlign.
        Text(
            text = WordingManager.getInstance()
                .lookup(stringResource(id = R.string.kwk_activator_how_it_works)),
            modifier = Modifier
                .align(alignment = Alignment.CenterHorizontally)
                .padding(top = 8.dp),
            color = ThemeColors.chevronDark,
            textAlign = TextAlign.Center,
            style = AppTypography.captionStyle
        )

        // The contentDescription is a fixed literal rather than a WordingManager lookup like the
        // visible texts.
        Icon(
            painter = painterResource(id = R.drawable.ic_chevron_down),
            contentDescription = "Icon",
            modifier = Modifier
                .padding(top = 12.dp)
                .align(alignment = Alignment.CenterHorizontally)
                .clickable {
                    navigate()
                },
            tint = ThemeColors.getColorKWKChevron()
        )
    }
}
