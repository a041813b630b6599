/*
 * Shows a tappable info text. A red link wording is followed by a smaller info wording. Both sit
 * inside one string annotation whose tag and value are the link text. A tap inside that range
 * calls openDialog instead of opening the link.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image.StringExtensions.fillPlaceholders
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

@Composable
fun KWKHistoryInfoLayout(openDialog: () -> Unit) {
    val infoUrl = WordingManager.getInstance().lookup(
        LocalContext.current.getString(R.string.wording_kwk_my_benefit_text_new_logic_info_Alert_url_link)
    )

    val infoAnnotatedText = buildAnnotatedString {
        // Everything appended before pop() falls under this annotation, so both the red text and
        // the info text respond to taps.
        pushStringAnnotation(tag = infoUrl, annotation = infoUrl)

        withStyle(style = SpanStyle(color = ThemeColors.kwkRed)) { append(infoUrl) }

        withStyle(
            style = SpanStyle(
                fontFamily = AppTypography.fontFamily,
                fontSize = 12.sp,
                color = ThemeColors.getColorTextDefault()
            )
        ) {
            val infoText = WordingManager.getInstance().lookup(
                LocalContext.current.getString(R.string.wording_kwk_my_benefit_text_new_logic_squaresUse_status_Alert)
            )
            // The info wording is appended with its placeholders filled with an empty string.
            append(infoText.fillPlaceholders(""))
        }

        pop()
    }

    ClickableText(
        text = infoAnnotatedText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        onClick = { offset ->
            infoAnnotatedText.getStringAnnotations(tag = infoUrl, start = offset, end = offset).firstOrNull()?.let {
                openDialog()
            }
        }
    )
}


@Preview("KWK messages", group = "Fragment_Active", heightDp = 200, widthDp = 480)
@Composable
fun KWKHistoryInfoLayoutPreview() {
    // Passes a no-op lambda, so taps in the preview do nothing.
    KWKHistoryInfoLayout({})
}
