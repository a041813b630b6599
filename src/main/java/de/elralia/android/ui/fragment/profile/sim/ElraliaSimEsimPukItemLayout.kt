/*
 * Shows one profile row made of a label, a secret code that starts masked, and an eye icon placed
 * inline right after the code. One remembered boolean drives both the shown text and the icon
 * drawable. Tapping the icon flips that boolean. The recomposition that follows recomputes the
 * masked or plain text and swaps the drawable.
 */
package de.elralia.android.ui.fragment.profile.sim

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import theme.ThemeColors.getColorTextDefault

@Composable
fun ElraliaSimEsimPukItemLayout(item: ProfileTextRowItemDto) {
        val context = LocalContext.current
        val codeEsimStatus = item.input
        // True means masked. It starts true, so the code is hidden when the row first appears.
        // remember keeps the flag across recompositions but not across configuration changes,
        // because it is not saved state.
        val isEnableIcon = remember {
            mutableStateOf(true)
        }
        // While hidden, the code is masked with one asterisk per character
        val visibleCode = when (isEnableIcon.value) {
            // For example, input "4821" shows as "****" while masked. A null input stays null, so
            // only the icon is drawn.
            true -> codeEsimStatus?.let { "*".repeat(it.length) }
            false -> item.input
        }
        // While masked the row shows icon_visibility, and while revealed it shows icon_hide, so
        // the icon always offers the opposite of the current view.
        val imageIconVisible = when(isEnableIcon.value){
            true ->  R.drawable.icon_visibility
            false -> R.drawable.icon_hide
        }

        Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The label takes 40 percent of the row width and has end padding. The code and icon
            // share whatever width is left.
            Text(
                text = item.label,
                color = getColorTextDefault(),
                modifier = Modifier
                    .fillMaxWidth(0.4f)
                    .align(Alignment.CenterVertically)
                    .padding(end = 16.dp), style = AppTypography.defaultTextStyle
            )

            // This id ties appendInlineContent to the matching key in the inlineContent map below,
            // so the two must stay identical. "[icon]" is the alternate text that stands in for
            // the placeholder when the map has no entry for the id.
            val inlineContent = "inlineContent"
            val icontext = "[icon]"
            Text(buildAnnotatedString {
                visibleCode?.let { append(it) }
                // The icon is appended after the code, so it sits at the end of the same text line
                // inside a 24sp square placeholder that is centered vertically.
                appendInlineContent(inlineContent, icontext)
            },
                color = getColorTextDefault(),
                inlineContent = mapOf(
                    Pair(
                        inlineContent,
                        InlineTextContent(
                            Placeholder(24.sp, 24.sp, PlaceholderVerticalAlign.Center)
                        ) {
                            // Only the image is clickable. Its click flips the remembered flag,
                            // which recomposes this composable with the other text and drawable.
                            Image(
                                modifier = Modifier.padding(start = 4.dp).wrapContentSize().clickable {
                                    isEnableIcon.value = !isEnableIcon.value
                                },
                                painter = painterResource(imageIconVisible),
                                contentDescription = WordingManager.getInstance().getText(context.getString(
                                    R.string.contentDescriptionEyeButton)
                                )
                            )
                        }
                    ),
                ),
                style = AppTypography.defaultTextStyle,
                modifier = Modifier
                    .align(Alignment.CenterVertically),
            )
        }

}

/**
 * The preview uses a provision status value as the row input, so it renders as one asterisk per
 * character of that value.
 */
@Preview(name = "Esim close box")
@Composable
fun ElraliaSimEsimPukItemLayoutPreview() {
    ElraliaSimEsimPukItemLayout(ProfileTextRowItemDto("label",
        EsimProvisionStatus.ReadyForDownload.value,
        true))
}
