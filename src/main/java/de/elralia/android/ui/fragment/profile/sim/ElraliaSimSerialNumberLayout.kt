/*
 * Renders a profile row with a label taking 40% of the width and the input value beside it, both
 * in the default text color and app text style. Top alignment keeps a value that wraps over
 * several lines level with the label's first line.
 */
package de.elralia.android.ui.fragment.profile.sim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dto.ProfileTextRowItemDto
import theme.AppTypography
import theme.ThemeColors

@Composable
fun ElraliaSimSerialNumberLayout(item: ProfileTextRowItemDto) {
    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // A null label or input is shown as an empty string, so the row keeps its layout when data
        // is missing.
        Text(
            text = item.label ?: "",
            modifier = Modifier
                .fillMaxWidth(0.4f)
                .padding(end = 16.dp),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.textStyle
        )

        Text(
            text = item.input ?: "",
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.textStyle
        )
    }
}
