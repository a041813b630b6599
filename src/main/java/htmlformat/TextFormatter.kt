package htmlformat

/** Rewrites a server HTML text for display, e.g. with the colours of the current theme. */
interface TextFormatter {
    fun format(text: String): String
}
