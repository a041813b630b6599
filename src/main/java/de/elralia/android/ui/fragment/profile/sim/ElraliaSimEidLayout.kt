/*
 * Shows one label/value row for a SIM EID, with the label taking 40% of the width. A null value
 * renders nothing, an empty one shows a localized no-value text, and a long one is cut short with
 * a tappable " [...]" that reveals the full text. The only state is the remembered expansion flag
 * that the tap flips.
 */
package de.elralia.android.ui.fragment.profile.sim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import app.util.getLocalizedString
import theme.AppTypography.bodyText
import theme.ThemeColors.chevronDark
import theme.ThemeColors.getColorTextDefault
import app.image.StringExtensions.truncate

@Composable
fun ElraliaSimEidLayout( label: String, input: String?) {
    // Returning here drops the whole row, unlike an empty string, which still gets a row with
    // placeholder text.
    if(input == null) return

    // Short values are shown in full right away; longer ones are truncated until the user taps " [...]"
    var isLongPress by remember { mutableStateOf(input.length < 16) }
    Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(text = label, modifier = Modifier.fillMaxWidth(fraction = 0.4f).padding(end = 16.dp), color = getColorTextDefault(), style = bodyText)
        if (input.isEmpty()) {
            Text(text = LocalContext.current.getLocalizedString(R.string.sim_card_eid_no_value), color = getColorTextDefault(), style = bodyText)
        } else if(isLongPress) {
            Text(text = input, color = getColorTextDefault(), style = bodyText)
        } else {
            val text = buildAnnotatedString {
                // The 15 here matches the length < 16 check, so only values of 16 or more
                // characters ever reach this truncated branch.
                append(input.truncate(15))
                // The id must equal the key in the map below; otherwise the placeholder stays
                // blank.
                appendInlineContent(id = "inlineContent", alternateText = "[icon]")
            }
            val map = mapOf("inlineContent" to InlineTextContent(
                Placeholder(
                    width = 24.sp,
                    height = 24.sp,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.TextTop
                )
            ) {
                // Setting the flag recomposes into the full-text branch, and nothing sets it back
                // to false.
                Text(text = " [...]", modifier = Modifier.clickable(onClick = {isLongPress = true}), color = chevronDark, style = bodyText)
            })

            // This overrides the Row's Top alignment for this one child only.
            Text(text = text, modifier = Modifier.align(Alignment.CenterVertically), color = getColorTextDefault(), style = bodyText, inlineContent = map)
        }
    }
}

@Preview
@Composable
fun ElraliaSimEidLayoutPreview() {
    // "input" has five characters, so the preview shows the full-text branch, not the truncated
    // one.
    ElraliaSimEidLayout("label", "input")
}
