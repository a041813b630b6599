/*
 * Draws the header of an expandable tariff cost entry: a row with a headline on the left, an info
 * text pushed to the right, and an arrow icon. Tapping anywhere on the row flips the expanded
 * state it was given. The caller can share that state with the content that opens and closes. The
 * arrow turns between 0° and 180° to match the state, and the turn is animated.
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

@Composable
fun TariffCostEntryHeader(
    modifier: Modifier = Modifier,
    headlineText: String = "",
    infoText: String = "",
    expanded: MutableState<Boolean> = mutableStateOf(false)
) {

    // The whole row is the tap target, so the headline, info text and arrow all toggle the same
    // state.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // Toggling writes through the passed MutableState, so any composable reading the
                // same state recomposes too.
                expanded.value = !expanded.value
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = headlineText,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.headlineStyle,
        )

        // The weighted spacer takes up all the free width, which pushes the info text and the
        // arrow to the right edge.
        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = infoText,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.infoStyle,
        )

        // The target is 180° when expanded and 0° when collapsed. Each change turns the arrow over
        // 300 ms at a constant speed, so a half turn runs at 0.6° per millisecond.
        val rotation by animateFloatAsState(
            targetValue = if (expanded.value) 180f else 0f,
            animationSpec = tween(durationMillis = 300, easing = LinearEasing)
        )

        // The arrow has an empty content description, so accessibility services get no label for
        // it.
        Image(
            painter = painterResource(id = R.drawable.ic_br_arrow_down),
            contentDescription = "",
            modifier = Modifier
                .padding(start = 24.dp, end = 2.dp)
                .align(Alignment.CenterVertically)
                .rotate(rotation)
        )
    }

}


/**
 * The preview passes an expanded state that is already true, so the arrow is drawn turned 180°.
 */
@Preview
@Composable
fun TariffCostEntryHeaderPreview() {
    TariffCostEntryHeader(
        modifier = Modifier.fillMaxWidth(),
        headlineText = "headlineText",
        infoText = "infoText",
        expanded = remember { mutableStateOf(true) },
    )
}
