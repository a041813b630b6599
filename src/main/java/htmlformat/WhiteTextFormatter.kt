/*
 * Applies the same rewrite as BlackTextFormatter with white paragraph and list text, while small
 * text still turns gray.
 */
package htmlformat

/**
 * Formats HTML with white-colored text for paragraphs and list items
 */
class WhiteTextFormatter : TextFormatter {
    override fun format(text: String): String {
        var formattedText = text

        // The order of the two <small> replacements matters: the first closes the white font, and
        // the second opens the gray one, giving </font><small><font color=#878787>.
        formattedText = formattedText
            .replace("<p>".toRegex(), "<p><font color=#FFFFFF>")
            .replace("<li>".toRegex(), "<li><font color=#FFFFFF>")
            .replace("</li>".toRegex(), "</font></li>")
            .replace("<small>".toRegex(), "</font><small>")
            .replace("<small>".toRegex(), "<small><font color=#878787>")
            .replace("</small>".toRegex(), "</font></small>")

        return formattedText
    }
}
