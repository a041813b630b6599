/*
 * Inserts font tags into HTML so paragraph and list text renders black and small text renders
 * gray.
 */
package htmlformat

/**
 * Formats HTML with black-colored text for paragraphs and list items
 */
class BlackTextFormatter : TextFormatter {
    override fun format(text: String): String {
        var formattedText = text

        // Each replace acts on the previous result, so <small> first closes the open black font
        // and then opens gray: <small> becomes </font><small><font color=#878787>. Only bare tags
        // without attributes match.
        formattedText = formattedText
            .replace("<p>".toRegex(), "<p><font color=#000000>")
            .replace("<li>".toRegex(), "<li><font color=#000000>")
            .replace("</li>".toRegex(), "</font></li>")
            .replace("<small>".toRegex(), "</font><small>")
            .replace("<small>".toRegex(), "<small><font color=#878787>")
            .replace("</small>".toRegex(), "</font></small>")

        return formattedText
    }
}
