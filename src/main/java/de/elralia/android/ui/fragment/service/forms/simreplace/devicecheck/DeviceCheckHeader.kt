/*
 * Draws a top-padded row with two icon-and-label pairs, one for the classic SIM and one for the
 * eSIM. Each description and label is found in two steps. First a string resource is read through
 * the current context. That text is then passed to WordingManager's lookup, and whatever the
 * lookup returns is what the row shows. Both labels share the default device colour and the body
 * text style. A preview composable renders the row by itself.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

@Composable
fun DeviceCheckHeader() {
    // The context is captured once per composition so that each string resource below can be
    // fetched with getString before the wording lookup.
    val context = LocalContext.current
    Row(
        modifier = Modifier.padding(top = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Centering the icon vertically overrides the row's Top alignment for the icon alone,
        // while the labels stay at the top.
        Image(
            modifier = Modifier.align(Alignment.CenterVertically),
            painter = painterResource(2131231019),
            contentDescription = WordingManager.getInstance()
                .lookup(context.getString(R.string.sim_replacement_device_icon_sim_cd))
        )
        Text(
            modifier = Modifier.padding(start = 8.dp),
            text = WordingManager.getInstance()
                .lookup(context.getString(R.string.sim_replacement_device_text_sim_cd)),
            color = ThemeColors.getColorSimRepDeviceDefault(),
            style = AppTypography.bodyTextStyle
        )
        // The 16dp start padding separates the second pair from the first pair's label.
        Image(
            modifier = Modifier
                .padding(start = 16.dp)
                .align(Alignment.CenterVertically),
            painter = painterResource(2131231017),
            contentDescription = WordingManager.getInstance()
                .lookup(context.getString(R.string.sim_replacement_device_icon_esim))
        )
        Text(
            modifier = Modifier.padding(start = 8.dp),
            text = WordingManager.getInstance()
                .lookup(context.getString(R.string.sim_replacement_device_text_esim)),
            color = ThemeColors.getColorSimRepDeviceDefault(),
            style = AppTypography.bodyTextStyle
        )
    }
}

/**
 * Renders the header alone, with no surrounding list.
 */
@Preview
@Composable
fun OrderSimRepDeviceCheckHeaderPreview() {
    DeviceCheckHeader()
}
