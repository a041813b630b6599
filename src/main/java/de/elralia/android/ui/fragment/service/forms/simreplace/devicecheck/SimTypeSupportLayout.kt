/*
 * Shows one line of text naming the SIM kinds a device supports, chosen from the item's two
 * support flags, with a preview for a sample item.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import dto.SimRepDeviceItemDto
import theme.AppTypography
import theme.ThemeColors

@Preview
@Composable
fun OrderSimRepDeviceCheckSimTypeSupportLayoutPreview() {
    SimTypeSupportLayout(SimRepDeviceItemDto("Samsung 5", "Samsung", true, true))
}

@Composable
fun SimTypeSupportLayout(value: SimRepDeviceItemDto) {
    // The context resolves each resource key, and WordingManager then maps it to the text that is
    // shown.
    val context: Context = LocalContext.current
    // Branch order matters: both flags true gives the combined text, otherwise eSIM alone gives
    // the eSIM text. Every other case, including both flags false, falls through to the classic
    // SIM text.
    Text(
        text = if (value.supportClassicSim && value.supportEsim)
            WordingManager.getInstance().getText(context.getString(R.string.order_sim_rep_ui_esim_support_and_classic_sim_support_text))
        else if (value.supportEsim)
            WordingManager.getInstance().getText(context.getString(R.string.order_sim_rep_ui_esim_support_text))
        else
            WordingManager.getInstance().getText(context.getString(R.string.order_sim_rep_ui_classic_sim_support_text)),
        modifier = Modifier.padding(top = 16.dp),
        color = ThemeColors.kwkRed,
        style = AppTypography.bodyText
    )
}
