/*
 * Draws a Material button whose face is a horizontal gradient between the theme's two gradient
 * colours, with the label centred in the theme's button text style. Before drawing, the label gets
 * a trailing arrow marker. The caller's modifier sizes only the outer column around the button,
 * and the gradient box fills whatever size that gives it. A tap calls onClick with no arguments.
 */
package de.elralia.android.ui.common.composables.buttons

import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import theme.AppTypography
import theme.ThemeColors

@Composable
fun GradientButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val startColor = ThemeColors.gradientOneStart
    val endColor = ThemeColors.gradientOneEnd
    // The brush is rebuilt on each composition from the two theme colours, with the start colour
    // at the left edge.
    val gradientBrush = Brush.horizontalGradient(
        colors = listOf(startColor, endColor)
    )
    // Append an arrow marker unless the label is empty or already has one
    val title = if (TextUtils.isEmpty(label) || label.contains(">")) label else "$label >"
    // For example "Next" is shown as "Next >", while "Next >", "a > b" and "" stay unchanged,
    // because any ">" anywhere in the label counts as a marker.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The transparent background and zero content padding let the gradient box paint the whole
        // button. The button's shape clips it to corners of 20 percent of the shorter side.
        Button(
            onClick = { onClick() },
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            shape = RoundedCornerShape(20),
            contentPadding = PaddingValues(
                horizontal = 0.dp,
                vertical = 0.dp
            )
        ) {
            // The background is set before the padding, so the 8 dp inset only moves the text
            // while the gradient still covers the full box.
            Box(
                modifier = Modifier
                    .background(gradientBrush)
                    .fillMaxSize()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = title,
                    color = ThemeColors.brandPrimary,
                    style = AppTypography.buttonTextStyle
                )
            }
        }
    }
}

/**
 * The plain label renders as "button >" once the marker is appended.
 */
@Preview
@Composable
fun GradientButtonPreview() {
    // The fixed 46 dp height gives the box's fillMaxSize a bounded height to fill.
    val modifier = Modifier
        .wrapContentWidth()
        .height(46.dp)
    GradientButton(
        label = "button",
        onClick = {},
        modifier = modifier
    )
}
