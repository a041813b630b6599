/*
 * Draws a tappable header row for an expandable tariff entry, with a headline on the left, an info
 * text pushed to the right and a chevron icon at the end. Tapping anywhere on the row flips the
 * Boolean in the passed state, and the chevron's angle is animated from that same value. The
 * caller can therefore read that state to show or hide related content. The preview renders the
 * header already expanded.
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
import androidx.compose.runtime.getValue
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

/**
 * The state is written by taps here and read for the chevron angle, so whoever supplies it owns
 * the expanded flag.
 */
@Composable
fun TariffAdditionalItemEntryHeader(
    modifier: Modifier = Modifier,
    headlineText: String = "",
    infoText: String = "",
    state: MutableState<Boolean> = mutableStateOf(false)
) {
    // The source is remembered so it persists across recompositions, and with a null indication
    // the row reacts to taps without a ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(interactionSource = interactionSource, indication = null) {
                // Each tap flips the flag once: false becomes true, and true becomes false.
                state.value = !state.value
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = headlineText,
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.tariffHeadline,
        )
        // The weighted spacer takes all leftover width, so the info text and chevron stay at the
        // right end whatever the headline's length.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = infoText,
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.tariffInfo,
        )
        // The target is 180 degrees when expanded and 0 when collapsed, and the angle moves
        // linearly over 300 ms, so a tap mid-animation turns it back from its current angle.
        val rotation by animateFloatAsState(
            targetValue = if (state.value) 180f else 0f,
            animationSpec = tween(
                durationMillis = 300,
                delayMillis = 0,
                easing = LinearEasing
            )
        )
        Image(
            modifier = Modifier
                .padding(start = 20.dp, end = 2.dp)
                .align(Alignment.CenterVertically)
                .rotate(rotation),
            painter = painterResource(id = R.drawable.ic_chevron_bottom),
            contentDescription = ""
        )
    }
}

@Preview
@Composable
fun TariffAdditionalItemEntryHeaderPreview() {
    // The state starts as true, so the preview shows the chevron rotated by 180 degrees.
    TariffAdditionalItemEntryHeader(
        modifier = Modifier.fillMaxWidth(),
        headlineText = "headlineText",
        infoText = "infoText",
        state = remember{ mutableStateOf(true) }
    )
}
