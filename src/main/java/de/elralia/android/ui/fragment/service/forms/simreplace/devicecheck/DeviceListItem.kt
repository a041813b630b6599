/*
 * Renders one tappable row of the device list. The device name sits on the left, followed by an
 * icon for each SIM kind the device's flags report as supported. A tap anywhere in the row hands
 * the same SimRepDeviceItemDto back through onItemClick with a themed ripple, and the caller
 * decides what selecting it means. Icon descriptions use the same two-step resource-then-wording
 * lookup as the header.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import dto.SimRepDeviceItemDto
import theme.AppTypography
import theme.ThemeColors

@Composable
fun DeviceListItem(device: SimRepDeviceItemDto, onItemClick: (SimRepDeviceItemDto) -> Unit) {
    // The context is needed only for the getString calls that feed the icon descriptions.
    val context = LocalContext.current
    // The clickable sits before the 16dp horizontal padding, so the ripple and touch area cover
    // the full 48dp-high width, margins included. The interaction source is remembered so it
    // survives recomposition.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(
                indication = ripple(color = ThemeColors.getColorRippleDefault()),
                interactionSource = remember { MutableInteractionSource() }
            ) {
                onItemClick(device)
            }
            .fillMaxWidth()
            .padding(PaddingValues(start = 16.dp, end = 16.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the name whatever width the icons leave free. A long name is cut to one
        // line with an ellipsis rather than pushing the icons off the row.
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp)
                .align(Alignment.CenterVertically),
            text = device.name,
            color = ThemeColors.getColorSimRepDeviceDefault(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.titleTextStyle
        )
        // If both support flags are false, the row shows only the name.
        if (device.supportClassicSim) {
            Image(
                modifier = Modifier.align(Alignment.CenterVertically),
                painter = painterResource(2131231017),
                contentDescription = WordingManager.getInstance()
                    .lookup(context.getString(R.string.sim_replacement_device_icon_sim_cd))
            )
        }
        // This 8dp gap applies even when the classic SIM icon is absent. In that case it adds to
        // the name's own 8dp end padding.
        if (device.supportEsim) {
            Image(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .align(Alignment.CenterVertically),
                painter = painterResource(2131231019),
                contentDescription = WordingManager.getInstance()
                    .lookup(context.getString(R.string.sim_replacement_device_icon_esim))

            )
        }
    }
}

/**
 * Previews a row with both support flags set, so both icons appear.
 */
@Preview
@Composable
fun OrderSimRepDeviceListItemPreview() {
    DeviceListItem(device = SimRepDeviceItemDto("Samsung 5", "Samsung", true, true), onItemClick = { })
}
