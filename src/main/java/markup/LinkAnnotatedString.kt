package markup

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration

/**
 * The text with every occurrence of each key of links underlined and annotated with the key as tag
 * and its value as item, so a tap on it can be told apart by its tag (TariffTopSection's contract
 * summary link and info marker).
 */
fun linkAnnotatedString(text: String, links: Map<String, String>): AnnotatedString = buildAnnotatedString {
    append(text)
    for ((key, value) in links) {
        if (key.isEmpty()) continue
        var start = text.indexOf(key)
        while (start >= 0) {
            addStringAnnotation(tag = key, annotation = value, start = start, end = start + key.length)
            addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, start + key.length)
            start = text.indexOf(key, start + key.length)
        }
    }
}
