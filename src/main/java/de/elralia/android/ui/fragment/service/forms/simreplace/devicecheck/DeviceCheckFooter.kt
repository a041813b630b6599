/*
 * Renders the footer of a device check screen. It shows the SIM type support layout for the
 * selected device only when a device is set and the manufacturer name is non-empty. Below that
 * come a title and a tappable row that expands or collapses an HTML support text. A locally
 * remembered flag drives both that text and an arrow icon animated between 0 and 180 degrees. All
 * displayed wording is looked up through WordingManager using string resources as keys.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import dto.SimRepDeviceItemDto
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.common.composables.htmlText
import theme.AppTypography
import theme.ThemeColors

/**
 * The caller owns both states and the footer only reads them, so changing either one recomposes
 * this footer.
 */
@Composable
fun DeviceCheckFooter(
    manufacturer: MutableState<String>,
    device: MutableState<SimRepDeviceItemDto?>
) {
    // Survives recomposition but starts collapsed again whenever the footer leaves and re-enters
    // the composition.
    val extended = remember { mutableStateOf(false) }
    // Moves linearly over 100 ms toward 180 when expanded and 0 when collapsed; a second tap
    // mid-animation reverses from the current angle rather than jumping.
    val rotate by animateFloatAsState(
        targetValue = if (extended.value) 180F else 0F,
        animationSpec = tween(
            durationMillis = 100,
            delayMillis = 0,
            easing = LinearEasing
        ), label = "rotate_arrow"
    )
    val context  = LocalContext.current
    Column(
        modifier = Modifier
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null device or an empty manufacturer skips the support layout entirely, while the
        // title section below still renders.
        device.value?.let {
            if (manufacturer.value.isNotEmpty()) {
                SimTypeSupportLayout(it)
            }
        }
        Column(
            modifier = Modifier
                .padding(top = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The resource string acts as a key into WordingManager, and its result is the text
            // shown, not the raw resource.
            Text(
                text = WordingManager.getInstance().getText(context.getString(R.string.sim_rep_device_check_title)),
                color = ThemeColors.getColorSimRepDeviceDefault(),
                style = AppTypography.headline
            )
            Row(
                modifier = Modifier
                    .padding(top = 16.dp, bottom = 16.dp)
                    .clickable {
                        // The clickable covers the whole row, so tapping either the arrow or the
                        // label flips the flag.
                        extended.value = !extended.value
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_down),
                    contentDescription = stringResource(id = R.string.a11y_description_dropdown_arrow),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .rotate(degrees = rotate),
                )
                Text(
                    modifier = Modifier
                        .padding(start = 8.dp),
                    text = WordingManager.getInstance().getText(context.getString(R.string.sim_rep_device_check_button)),
                    color = ThemeColors.getColorSimRepDeviceDefault(),
                    style = AppTypography.body
                )
            }
            // While collapsed, the HTML text is not composed at all rather than merely hidden.
            if (extended.value) {
                htmlText(
                    text = WordingManager.getInstance().getText(context.getString(R.string.sim_rep_device_check_support_support)),
                    modifier = Modifier
                        .padding(bottom = 16.dp),
                    color = ThemeColors.getColorSimRepDeviceDefault(),
                    style = AppTypography.headline
                )
            }
        }
    }

}

@Preview
@Composable
fun OrderSimRepDeviceCheckFooterPreview() {
    val manufacturer = remember {
        mutableStateOf("")
    }
    val device = remember {
        mutableStateOf<SimRepDeviceItemDto?>(null)
    }
    // With a null device and an empty manufacturer, the preview shows only the title and the
    // collapsed row.
    DeviceCheckFooter(manufacturer, device)
}
