/*
 * Shows one profile row for the SIM type: a label on the left and, on the right, the wording for
 * either eSIM or physical SIM depending on the row's input value. Both texts use the default text
 * color and the app text style, and the row sits 8dp below the previous content.
 */
package de.elralia.android.ui.fragment.profile.sim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.elralia.android.R
import de.elralia.android.model.apimodel.EsimProvisionStatus
import de.elralia.android.model.apimodel.SimType
import de.elralia.android.model.singleton.WordingManager

import dto.ProfileTextRowItemDto

import theme.AppTypography
import theme.ThemeColors

@Composable
fun ElraliaSimTypeLayout(item: ProfileTextRowItemDto) {
    val context = LocalContext.current

    // Only an exact match with SimType.Esim.value picks the eSIM wording. Any other input,
    // including null or an empty string, falls through to the physical SIM wording.
    val descriptionText = if (item.input == SimType.Esim.value) {
        WordingManager.getInstance().lookup(context.getString(R.string.esim))
    } else {
        WordingManager.getInstance().lookup(context.getString(R.string.physical_sim))
    }

    Row(
        modifier = Modifier
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The Row places children in order, so the label is measured first and the description
        // Text gets whatever width is left after the label and its 16dp end padding.
        Text(
            text = item.label,
            modifier = Modifier
                .fillMaxWidth(0.4f) // Take 40% of the available width
                .padding(end = 16.dp),
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.textStyle,
        )
        Text(
            text = descriptionText,
            color = ThemeColors.getColorTextDefault(),
            style = AppTypography.textStyle,
        )
    }
}

@Composable
@Preview
fun ElraliaSimTypeLayoutPreview() {
    // The preview input comes from a different enum and is compared against SimType.Esim.value
    // like any other input.
    ElraliaSimTypeLayout(
        ProfileTextRowItemDto(
            label = "label",
            input = EsimProvisionStatus.ReadyForDownload.value,
            hasInfo = true,
        )
    )
}
