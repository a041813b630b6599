/*
 * A full-width header row shows a text label at the start and a chevron at the end, and each tap
 * flips the Boolean held in the passed-in MutableState. The caller supplies that state, and the
 * row both reads and writes it. Writing it recomposes the row, which animates the chevron's
 * rotation from the new value. The preview draws the header already expanded.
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
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager

import theme.AppTypography
import theme.ThemeColors

@Composable
fun TariffAdditionalEntryHeader(
    modifier: Modifier = Modifier,
    text: String = "",
    state: MutableState<Boolean> = mutableStateOf(false)
){
    val context = LocalContext.current
    // The interaction source is remembered so it survives recomposition, and indication = null
    // below means a tap shows no ripple.
    val source = remember { MutableInteractionSource() }
    // Taps toggle state.value, and that write to Compose state triggers the recomposition that
    // updates the rotation target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = { state.value = !state.value }
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.CenterVertically),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.textStyle
        )

        // A weight of 1f makes the spacer take all width left over, so the chevron sits at the
        // row's end.
        Spacer(modifier = Modifier.weight(1f))

        // Chevron turns upside down while the entry is expanded
        val degrees by animateFloatAsState(
            targetValue = if (state.value) 180f else 0f,
            animationSpec = tween(
                durationMillis = 300,
                easing = LinearEasing
            ),
            label = ""
        )

        // Rotation follows the animated degrees: 0 when collapsed, 180 when expanded. The linear
        // 300 ms tween means that 150 ms after a tap the chevron is at 90 degrees.
        Image(
            painter = painterResource(id = R.drawable.chevron_down),
            contentDescription = WordingManager.getInstance().getText(context.getString(R.string.gallery_desc)),
            modifier = Modifier
                .padding(start = 12.dp)
                .align(Alignment.CenterVertically)
                .rotate(degrees)
        )
    }
}

@Preview
@Composable
fun TariffAdditionalEntryHeaderPreview(){
    // Starting at true renders the chevron at 180 degrees, and remember keeps taps made in
    // interactive preview.
    val state = remember { mutableStateOf(true) }
    TariffAdditionalEntryHeader(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        text = "Test text",
        state = state
    )
}
