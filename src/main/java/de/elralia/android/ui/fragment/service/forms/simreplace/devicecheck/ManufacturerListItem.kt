/*
 * Draws one manufacturer title as a full-width, 48 dp tall clickable row with a themed ripple, and
 * hands that title to the caller's callback on tap. A preview renders it with placeholder text.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import theme.AppTypography
import theme.ThemeColors

@Composable
fun ManufacturerListItem(
    deviceTitle: String,
    onItemClick: (String) -> Unit,
) {
    // Remembering the interaction source keeps the same instance across recompositions, and the
    // click hands back the displayed title unchanged.
    Row(
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(color = ThemeColors.getColorRippleDefault()),
                onClick = {
                    onItemClick(deviceTitle)
                },
            )
            .fillMaxWidth()
            .height(48.dp)
            .padding(PaddingValues(horizontal = 16.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Centering the text vertically overrides the row's Top alignment, so the title sits
        // mid-height in the 48 dp row.
        Text(
            text = deviceTitle,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = ThemeColors.getColorSimRepDeviceDefault(),
            style = AppTypography.simRepDeviceItem,
        )
    }
}

/**
 * This is for preview only, and the empty callback means taps do nothing.
 */
@Preview
@Composable
fun OrderSimRepDeviceCheckManufacturerListItemPreview() {
    ManufacturerListItem(
        deviceTitle = "Title",
        onItemClick = {},
    )
}
