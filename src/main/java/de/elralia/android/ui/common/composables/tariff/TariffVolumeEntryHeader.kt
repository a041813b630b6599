/*
 * Draws a full-width, tappable header row with a headline, an info text and a down-arrow icon that
 * turns when the row is tapped. The caller owns the expanded state: each tap flips it, and the
 * caller can read the same state to show or hide related content. The arrow's angle follows that
 * state through a short animation.
 */
package de.elralia.android.ui.common.composables.tariff

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import theme.AppTypography
import theme.ThemeColors

@Composable
fun TariffVolumeEntryHeader(
    modifier: Modifier = Modifier,
    headlineText: String = "",
    infoText: String = "",
    expanded: MutableState<Boolean> = mutableStateOf(false),
) {
    // Remembered so the same source survives recompositions; together with a null indication, a
    // tap gives no ripple or other visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    expanded.value = !expanded.value
                },
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = headlineText,
            modifier =
                Modifier
                    .align(Alignment.CenterVertically),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.headlineText,
        )

        // The weighted spacer takes all leftover width, so the headline stays at the start and the
        // info text and arrow are pushed to the end.
        Spacer(Modifier.weight(1f))

        Text(
            text = infoText,
            modifier =
                Modifier
                    .align(Alignment.CenterVertically),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.infoText,
        )

        // The target is 180 degrees when expanded, turning the down arrow upward. A toggle during
        // a running animation retargets it from the current angle, for example from 90 back to 0,
        // over 300 ms with linear easing. On first composition the angle starts at the target
        // without animating.
        val targetValue = if (expanded.value) 180f else 0f
        val rotation =
            animateFloatAsState(
                targetValue = targetValue,
                animationSpec = tween(300, easing = LinearEasing),
            )
        Image(
            painter = painterResource(R.drawable.arrow_navigate_down),
            contentDescription = "",
            modifier =
                Modifier
                    .padding(
                        start = 20.dp,
                        end = 2.dp,
                    ).align(Alignment.CenterVertically)
                    .rotate(rotation.value),
        )
    }
}

@Preview(name = "easy", showSystemUi = true)
@Composable
fun TariffVolumeEntryHeaderPreview() {
    // Starts expanded, so the preview shows the arrow already turned to 180 degrees.
    TariffVolumeEntryHeader(
        modifier = Modifier.fillMaxWidth(),
        headlineText = "headlineText",
        infoText = "infoText",
        expanded = remember { mutableStateOf(true) },
    )
}
