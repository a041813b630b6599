/*
 * Renders a labelled row that shows a PUK either as asterisks or in plain text, with a tappable
 * eye icon placed inline after the value. One remembered boolean drives both the value text and
 * which icon is drawn. Tapping the icon flips that boolean, and the resulting recomposition
 * rebuilds the text and swaps the icon.
 */
package de.elralia.android.ui.fragment.profile.sim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import dto.ProfileTextRowItemDto
import de.elralia.android.model.apimodel.EsimProvisionStatus
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

@Composable
fun ElraliaSimClassicSimPukItemLayout(item: ProfileTextRowItemDto) {
    // Starts as true, so the value is masked on first display; remember keeps the flag across
    // recompositions.
    val isHidden = remember { mutableStateOf(true) }
    // A null input gives length 0, so the mask is empty and only the icon shows; an 8-character
    // input gives 8 asterisks.
    val pukLength = item.input?.length ?: 0
    val context = LocalContext.current
    // The PUK is shown as asterisks until the eye icon is tapped
    val maskedPukCode = "*".repeat(pukLength)
    // The key here must match the id passed to appendInlineContent below, or the icon is not
    // drawn; the placeholder reserves a 24sp square in the text line.
    val inlineContent = mapOf(
        "inlineContent" to InlineTextContent(
            placeholder = Placeholder(
                width = 24.sp,
                height = 24.sp,
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
            ),
            children = {
                Icon(
                    modifier = Modifier
                        .padding(
                            start = 4.dp,
                            top = if (isHidden.value) 0.dp else 2.dp
                        )
                        .clickable {
                            // Changing this state value triggers recomposition, which rebuilds
                            // annotatedString and picks the other drawable.
                            isHidden.value = !isHidden.value
                        },
                    painter = if (isHidden.value) {
                        // The closed eye is shown while the value is masked.
                        painterResource(id = R.drawable.ic_close_eye)
                    } else {
                        painterResource(id = R.drawable.ic_open_eye)
                    },
                    contentDescription =
                        WordingManager.getInstance().lookup(context.getString(R.string.show_password)),
                    tint = ThemeColors.kwkRed
                )
            }
        )
    )

    val annotatedString = buildAnnotatedString {
        if (isHidden.value) {
            append(maskedPukCode)
        } else {
            // When unmasked with a null input, nothing is appended and only the icon remains.
            item.input?.let { append(it) }
        }
        // The "[icon]" text is used only in place of the icon if no inline content is registered
        // under this id.
        appendInlineContent("inlineContent", "[icon]")
    }
    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label takes 40% of the row width, with its 16dp end padding inside that share.
        Text(
            text = item.label,
            modifier = Modifier
                .fillMaxWidth(0.4f)
                .padding(end = 16.dp),
            style = AppTypography.labelTextStyle,
            color = ThemeColors.getColorTextDefault()
        )
        Text(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = annotatedString,
            style = AppTypography.valueTextStyle,
            inlineContent = inlineContent,
            color = ThemeColors.getColorTextDefault()
        )
    }
}

@Preview
@Composable
fun ElraliaSimClassicSimPukItemLayoutPreview() {
    // Uses a status value string as sample input, so the preview shows asterisks matching its
    // length.
    ElraliaSimClassicSimPukItemLayout(
        item = ProfileTextRowItemDto(
            label = "label",
            input = EsimProvisionStatus.ReadyForDownload.value,
            hasInfo = true,
        )
    )
}
