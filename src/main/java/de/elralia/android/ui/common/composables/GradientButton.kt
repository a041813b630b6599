/*
 * Shows a text label on a gradient inside a rounded Material button. The button itself is
 * transparent and has no content padding, so an inner Box that fills it paints the gradient and
 * centres the text with 8 dp of padding.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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

/**
 * Button with a transparent background whose content is drawn on the given gradient.
 */
@Composable
fun GradientButton(
    text: String,
    textColor: Color,
    gradient: Brush,
    onClick: () -> Unit,
) {
    // RoundedCornerShape with an Int takes a percentage, so the corners are rounded by 20 percent
    // of the shorter side.
    androidx.compose.material.Button(
        onClick = { onClick() },
        shape = RoundedCornerShape(20),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent,
        ),
        contentPadding = PaddingValues()
    ) {
        Box(
            modifier = Modifier
                .background(gradient)
                .fillMaxSize()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = textColor,
                style = AppTypography.buttonTextStyle,
            )
        }
    }
}

@Composable
@Preview
fun gradientPreview(){
    // The preview draws the button with the theme's horizontal gradient and the brand colour for
    // the text.
    val gradeint = ThemeColors.horizontalGradientOne
    GradientButton(
        text = "textLabel",
        textColor = ThemeColors.brandPrimary,
        gradient = gradeint,
        onClick = {})
}
