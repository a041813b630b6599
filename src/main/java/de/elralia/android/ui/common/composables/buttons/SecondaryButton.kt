/*
 * Draws an outlined button whose 2dp border and label share the same theme red, over a background
 * colour taken from the theme. It follows the same label rule as the primary button. Unlike the
 * primary button, the caller's modifier goes straight onto the button, and Material's own content
 * padding is kept.
 */
package de.elralia.android.ui.common.composables.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppTypography
import theme.ThemeColors

@Composable
fun SecondaryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Append a trailing arrow unless the label is empty or already ends with one
    val updatedLabel = if (label.isEmpty() || label.endsWith(">")) label else "$label >"


    OutlinedButton(
        modifier = modifier.clickable { },
        shape = RoundedCornerShape(6.dp),
        onClick = onClick,
        border = BorderStroke(2.dp, ThemeColors.kwkRed),
        colors = ButtonDefaults.buttonColors(backgroundColor = ThemeColors.getSecondaryButtonColor())
    ) {
        // Arrow first, then upper-case, so "back" becomes "BACK >".
        Text(
            text = updatedLabel.uppercase(),
            style = AppTypography.buttonTextStyle,
            color = ThemeColors.kwkRed
        )
    }
}

@Composable
fun SecondaryButtonPreview() {
    // Sample with label "button", wrapped width and a fixed 40dp height.
    SecondaryButton(
        label = "button",
        onClick = {},
        modifier = Modifier
            .wrapContentWidth()
            .height(40.dp)
    )
}
