/*
 * Wraps the contents of bare b and strong tags in an orange font tag, keeping the emphasis tags
 * outside it.
 */
package htmlformat

/**
 * Formats HTML with orange-colored bold text
 */
class OrangeBoldFormatter : TextFormatter {
    override fun format(text: String): String {
        var formattedText = text

        formattedText = formattedText
            .replace("<b>".toRegex(), "<b><font color=#ff6600>")
            .replace("</b>".toRegex(), "</font></b>")

        // Strong tags get the same wrapping, so <strong>x</strong> becomes <strong><font
        // color=#ff6600>x</font></strong>.
        formattedText = formattedText
            .replace("<strong>".toRegex(), "<strong><font color=#ff6600>")
            .replace("</strong>".toRegex(), "</font></strong>")

        return formattedText
    }
}
