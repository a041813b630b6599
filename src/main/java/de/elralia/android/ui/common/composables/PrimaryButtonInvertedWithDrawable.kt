/*
 * Draws an outlined, clickable button: a full-width 48dp box with 6dp rounded corners and a 2dp
 * border, centering an optional drawable before the upper-cased text. One color drives the border,
 * the icon tint and the text, so a single argument restyles the whole button.
 */
package de.elralia.android.ui.common.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import theme.AppTypography
import theme.ThemeColors
import java.util.Locale

@Preview
@Composable
fun DefaultButtonInvertedPreview() {
    PrimaryButtonInvertedWithDrawable(
        modifier = Modifier,
        text = "Text",
        color = Color.Green,
        icon = null,
        onClick = {
        },
    )
}

@Composable
fun PrimaryButtonInvertedWithDrawable(
    modifier: Modifier,
    text: String,
    onClick: () -> Unit = {},
    color: Color = ThemeColors.chevronDark,
    @DrawableRes icon: Int? = null,
    @DrawableRes extra: Int? = null,
) {
    // Clip comes before clickable, so the press ripple stays inside the rounded corners. The fixed
    // width and height are chained after whatever the caller's modifier sets.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(6.dp))
                .border(BorderStroke(2.dp, color), RoundedCornerShape(6.dp))
                .clickable {
                    onClick()
                },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a null icon only the text is centered; otherwise the icon sits 10dp left of it.
            icon?.let {
                Icon(
                    painter = painterResource(it),
                    contentDescription = null,
                    modifier = Modifier.padding(end = 10.dp),
                    tint = color,
                )
            }
            // Locale.ROOT makes the casing independent of the device locale, so "title" always
            // becomes "TITLE" and never gets a Turkish dotted capital I.
            Text(text = text.uppercase(Locale.ROOT), color = color, style = AppTypography.buttonTextStyle)
        }
    }
}
