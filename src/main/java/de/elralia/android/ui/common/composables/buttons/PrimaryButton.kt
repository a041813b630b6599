/*
 * Draws a call-to-action button with a left-to-right gradient face and a centred, upper-cased
 * label in the brand colour. The caller's modifier sizes the outer column. The Material button is
 * made transparent and unpadded, so the gradient box can cover its whole rounded shape. A second,
 * parameterless composable renders it with sample values.
 */
package de.elralia.android.ui.common.composables.buttons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.unit.dp
import theme.AppTypography
import theme.ThemeColors

@Composable
fun PrimaryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // The gradient runs from the start colour to the end colour across the full width of the box
    // it paints.
    val brush =
        Brush.horizontalGradient(colors = listOf(ThemeColors.gradientOneStart, ThemeColors.gradientOneEnd))
    // Append a trailing arrow unless the label is empty or already ends with one
    val updatedLabel = if (label.isEmpty() || label.endsWith(">")) label else "$label >"

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The transparent background and zero padding let the gradient box reach the button's
        // edges inside its 6dp rounded shape.
        Button(
            onClick = onClick,
            shape = RoundedCornerShape(6.dp),
            contentPadding = PaddingValues(0.dp, 0.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent)
        ) {
            Box(
                modifier = Modifier
                    .background(brush)
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Upper-casing runs after the arrow is added, so "button" shows as "BUTTON >" and
                // "next >" as "NEXT >".
                Text(
                    text = updatedLabel.uppercase(),
                    style = AppTypography.buttonTextStyle,
                    color = ThemeColors.brandPrimary
                )
            }
        }
    }
}

/**
 * Sample with label "button", wrapped width and a fixed 46dp height.
 */
@Composable
fun PrimaryButtonPreview() {
    PrimaryButton(
        label = "button",
        onClick = {},
        modifier = Modifier
            .wrapContentWidth()
            .height(46.dp)
    )
}
