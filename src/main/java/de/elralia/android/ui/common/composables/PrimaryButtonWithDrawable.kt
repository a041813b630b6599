/*
 * Draws a full-width, 48dp tall clickable button with a pink-to-blue horizontal gradient and 6dp
 * rounded corners, holding an optional leading image and an uppercased label. The caller's
 * modifier comes first in the chain, and the button's own width, background and height are
 * appended after it. The whole column is the tap target, so a click anywhere on the gradient runs
 * onClick.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import theme.AppTypography
import theme.ThemeColors

@Composable
fun DefaultButtonPreview() {
    // Preview case with no icon, so only the label "TEXT" is centred in the gradient.
    PrimaryButtonWithDrawable(
        modifier = Modifier,
        text = "Text",
        onClick = { },
        iconRes = null
    )
}

@Composable
fun PrimaryButtonWithDrawable(
    modifier: Modifier,
    text: String,
    onClick: () -> Unit = { },
    iconRes: Int? = null,
    extraIcon: Int? = null
) {
    // Shadows the parameter so the gradient, shape and fixed height are always added onto whatever
    // the caller passed.
    val modifier = modifier
        .fillMaxWidth()
        .background(
            brush = Brush.horizontalGradient(listOf(ThemeColors.pinkLight, ThemeColors.lightBlue)),
            shape = RoundedCornerShape(6.dp)
        )
        .height(48.dp)
    // Clickable is added after the background, so the press ripple covers the full 48dp gradient
    // area.
    Column(
        modifier = modifier
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // With a null iconRes only the text shows; otherwise the image sits left of the label
            // with a 10dp gap.
            if (iconRes != null) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.padding(end = 10.dp)
                )
            }

            // The label is always shown in upper case, so "Text" appears as "TEXT".
            Text(
                text = text.uppercase(),
                color = ThemeColors.dark,
                style = AppTypography.buttonText
            )
        }
    }
}
