/*
 * Shows a row with a looked-up wording text followed by an inline info icon that opens an
 * explanatory dialog when tapped. The text ends in a placeholder keyed "inlineContent", and Text
 * resolves that key through the inlineContent map to draw the icon. Tapping the icon sets local
 * state that shows DialogEsimInstalledInfo, and the dialog's dismiss callback clears that state
 * again.
 */
package de.elralia.android.ui.fragment.profile.sim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.common.composables.DialogEsimInstalledInfo
import theme.AppTypography
import theme.ThemeColors

@Composable
fun ElraliaEsimInstalledInfoLayout() {
    // This state is remembered across recompositions, and the dialog is composed only while it is
    // true.
    var showDialog by remember {mutableStateOf(false)}

    // The dialog is composed before the row, so it appears on the first recomposition after the
    // icon sets the flag.
    if(showDialog) DialogEsimInstalledInfo { showDialog = false }
    val context= LocalContext.current
    Row (
        modifier = Modifier.padding(top = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment=Alignment.Top
    ) {

        // The id passed to appendInlineContent must equal the map key below, or no icon is drawn.
        // "[icon]" is the alternate text shown when no content matches that id, and accessibility
        // uses it to describe the icon.
        val text = buildAnnotatedString {
            //Wording
            append(WordingManager.getInstance().lookup(context.getString(R.string.esim_installed_text)))
            // Define inline content
            appendInlineContent("inlineContent", "[icon]") // This is a placeholder for inline content
        }

        // The placeholder reserves a 16sp by 16sp box in the text line, centred vertically. The
        // icon is laid out inside that box, so its padding is taken from the 16sp space and does
        // not widen the slot.
        val inlineContent = mapOf("inlineContent" to InlineTextContent(
            Placeholder(16.sp, 16.sp, PlaceholderVerticalAlign.Center)
        ) {
            // Composable content to be embedded inline
            Icon(
                painter = painterResource(id = R.drawable.ic_info),
                contentDescription = WordingManager.getInstance().lookup(context.getString(R.string.info)),
                modifier = Modifier
                    .padding(top = 2.dp, start = 4.dp)
                    .clickable { showDialog = true },
                tint = ThemeColors.kwkRed
            )
        })
        // Only the inline icon carries the click handler, so tapping the wording itself does not
        // open the dialog.
        Text(
            text = text,
            color = ThemeColors.getSimRepHeadlineColor(),
            style = AppTypography.defaultStyle,
            inlineContent = inlineContent,
            modifier = Modifier
                .align(Alignment.CenterVertically),
        )
    }
}
@Composable
@Preview (device = Devices.PIXEL_2)
fun ElraliaEsimInstalledInfoLayoutPreview() {
    ElraliaEsimInstalledInfoLayout()
}
