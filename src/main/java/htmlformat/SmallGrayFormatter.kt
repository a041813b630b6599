/*
 * Puts a gray font tag inside each bare small tag.
 */
package htmlformat

/**
 * Formats HTML with small gray text
 */
class SmallGrayFormatter : TextFormatter {
    override fun format(text: String): String {
        var formattedText = text

        // For example, <small>x</small> becomes <small><font color=#878787>x</font></small>.
        formattedText = formattedText
            .replace("<small>".toRegex(), "<small><font color=#878787>")
            .replace("</small>".toRegex(), "</font></small>")

        return formattedText
    }
}
