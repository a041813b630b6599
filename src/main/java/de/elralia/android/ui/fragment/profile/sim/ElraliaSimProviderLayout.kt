/*
 * Renders one row of the SIM profile screen: a label, then a value text followed by an inline info
 * icon, and opens a help dialog when that icon is tapped. The label takes 40% of the row width,
 * and the value text is built as an annotated string. A placeholder in that string is linked by id
 * to an icon entry in the inline content map. Tapping the icon passes the context and the two
 * wording ids to openSupportScreen. That function resolves the headline, copy and close-button
 * texts and hands them to DialogManager as a bundle. A preview composable renders the row with
 * sample values.
 */
package de.elralia.android.ui.fragment.profile.sim

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

@Composable
fun ElraliaSimProviderLayout(
    label: String,
    text: String,
    color: Color,
    headlineId: String,
    copyId: String
) {
    // The context is read during composition and captured, so the later click lambda and the
    // icon's content description can use it.
    val context = LocalContext.current

    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier
                .fillMaxWidth(0.4f)
                .align(Alignment.CenterVertically)
                .padding(end = 16.dp),
            color = ThemeColors.getColorTextDefault(),
        )

        // The id given to appendInlineContent links this placeholder to the map entry with the
        // same key below, so both strings must stay equal.
        val annotatedString = buildAnnotatedString {
            append(text)

            appendInlineContent(id = "inlineContent", "[icon]")
        }
        // The placeholder reserves a 16 by 16 sp box, so the icon scales with the text size, and
        // it sits on the bottom of the text line.
        val inlineContent = mapOf(
            Pair(
                "inlineContent",
                InlineTextContent(
                    Placeholder(
                        width = 16.sp,
                        height = 16.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.Bottom,
                    )
                ) {
                    // The icon's accessibility description comes from looking up the help label
                    // through WordingManager. A tap opens the dialog for the headlineId and copyId
                    // given to this composable.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_info),
                        contentDescription = WordingManager.getInstance().lookup(
                            context.getString(
                                R.string.lbl_accessibility_help
                            )
                        ),
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .padding(start = 4.dp, top = 1.dp)
                            .clickable {
                                openSupportScreen(context, headlineId, copyId)
                            },
                        tint = ThemeColors.kwkRed
                    )
                }
            )
        )

        // The value text is drawn in the caller's color, and the icon composable is drawn in place
        // of the placeholder.
        Text(
            text = annotatedString,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = color,
            inlineContent = inlineContent,
            style = AppTypography.textStyle
        )
    }
}

@Preview
@Composable
fun ElraliaSimProviderLayoutPreview() {
    // The preview uses real dialog resource ids, so tapping the icon in an interactive preview
    // goes through the same lookup path.
    val context = LocalContext.current
    val color = Color.Green
    val headlineId = context.getString(R.string.dlg_head_sim_mobile)
    val copyId = context.getString(R.string.dlg_copy_sim_mobile)
    ElraliaSimProviderLayout(
        label = "label",
        text = "text",
        color = color,
        headlineId = headlineId,
        copyId = copyId,
    )
}

/**
 * This is a plain function, not a composable, so it can run from a click handler. Each of the
 * headline, copy and close key is passed to WordingManager.lookup as both arguments. The results
 * become a DialogBundle with the close text as the main button, and that bundle is converted to a
 * Bundle and shown.
 */
fun openSupportScreen(
    context: Context,
    headlineId: String,
    copyId: String,
) {
    // The close button key comes from string resources and is then looked up like the other two
    // texts.
    val closeKey = context.getString(R.string.dlg_button_close)

    val headline = WordingManager.getInstance().lookup(headlineId, headlineId)
    val copy = WordingManager.getInstance().lookup(copyId, copyId)
    val close = WordingManager.getInstance().lookup(closeKey, closeKey)

    val bundle = DialogBundle(
        headline = headline,
        copy = copy,
        buttonMain = close
    ).toBundle()

    // Displays the target dialog including needed information
    DialogManager.showDialog(context, bundle, null)
}
