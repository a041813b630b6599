/*
 * Renders an HTML string as Material text: the markup is parsed into an AnnotatedString that keeps
 * formatting such as bold spans and links, while colour, style and alignment pass straight through
 * to Text.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextAlign

/**
 * A text given as HTML (wording texts carry markup such as bold parts and links), shown with its
 * formatting.
 */
@Composable
fun htmlText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = TextStyle.Default,
    textAlign: TextAlign? = null
) {
    // The HTML is parsed again on every recomposition, since nothing is remembered.
    Text(
        text = AnnotatedString.fromHtml(text),
        modifier = modifier,
        color = color,
        style = style,
        textAlign = textAlign
    )
}
