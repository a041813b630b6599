package de.elralia.android.ui.view.text

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import de.elralia.android.ElraliaApplication
import de.elralia.android.R
import org.xml.sax.XMLReader
import java.util.Vector

/**
 * Custom Html Tag handler
 */
class HtmlTagHandler(
        private val context: Context,
        lineSpacingExtra: Float) : Html.TagHandler {

    /**
     * Only list tags are pushed, and only when no list is open, so this holds at most one entry.
     */
    private val tagStack = Vector<String>()
    /**
     * Number of the next ordered item minus one. Reset to 0 whenever any list tag opens or closes.
     */
    private var listIndex: Int = 0
    private val typeface: Typeface?
    private val bulletGapPx: Int
    private val bulletIndentPx: Int
    private val marginOffset: Float
    /**
     * One shared start offset, overwritten by every opening inline tag.
     */
    private var tagStart: Int = 0

    init {

        // The application context must be ElraliaApplication, or the cast throws ClassCastException.
        typeface = (context.applicationContext as ElraliaApplication).typeface

        bulletGapPx = context.resources.getDimensionPixelSize(R.dimen.html_bullet_gap)
        bulletIndentPx = context.resources.getDimensionPixelSize(R.dimen.html_bullet_indent)
        // Half the line spacing, passed to CustomBulletSpan below API 28.
        marginOffset = lineSpacingExtra / 2
    }

    /**
     * apply tag spans (e.g. bold, color)
     * @param output out editable
     * @param start text start
     * @param end text end
     */
    fun applyTagSpans(output: Editable, start: Int, end: Int) {
        applyTypefaceSpan(output, start, end)
        applyColorSpan(output, start, end)
    }

    /**
     * apply typeface
     * @param output out editable
     * @param start text start
     * @param end text end
     */
    fun applyTypefaceSpan(output: Editable, start: Int, end: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            output.setSpan(android.text.style.TypefaceSpan(typeface!!), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            output.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * apply color
     * @param output out editable
     * @param start text start
     * @param end text end
     */
    fun applyColorSpan(output: Editable, start: Int, end: Int) {
        output.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.elralia_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * append a list item
     * @param output out editable
     */
    fun appendListItem(output: Editable) {
        // Get ready for next line
        if (!tagStack.isEmpty()) {
            if (tagStack.lastElement().equals(customTagName("ul"), ignoreCase = true)) {//UL

                output.append("\n")
                val text = output.toString()
                // Trailing empty parts are dropped, so lastLine is the item just closed. Example:
                // "a\nb" becomes "a\nb\n", lastLine "b", start 4 - 1 - 1 = 2, and the bullet
                // covers "b\n".
                val lines = "\n".toRegex().split(text).dropLastWhile { it.isEmpty() }.toTypedArray()
                val lastLine = lines[lines.size - 1]

                val end = output.length
                val start = end - lastLine.length - 1

                // From API 28 the platform BulletSpan is used with only a gap width; older
                // versions use CustomBulletSpan with margin offset and indent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    output.setSpan(BulletSpan(bulletGapPx * tagStack.size), start, end, 0)
                } else {
                    output.setSpan(CustomBulletSpan(bulletGapPx * tagStack.size, marginOffset, bulletIndentPx), start, end, 0)
                }
            } else if (tagStack.lastElement().equals(customTagName("ol"), ignoreCase = true)) {//OL
                listIndex++
                output.append("\n")
                val text = output.toString()
                val lines = "\n".toRegex().split(text).dropLastWhile { it.isEmpty() }.toTypedArray()
                val lastLine = lines[lines.size - 1]

                val end = output.length
                // Start of the last item. Example: "\nx" becomes "\nx\n", lastCrPos = 3 - 1 - 1 =
                // 1, and inserting gives "\n1. x\n".
                val lastCrPos = end - lastLine.length - 1
                // Prefix 1. 2. 3. etc. to list entries
                output.insert(lastCrPos, Integer.toString(listIndex) + ". ")
                // Indent number
                output.setSpan(LeadingMarginSpan.Standard(bulletGapPx * tagStack.size), lastCrPos, output.length, 0)
            }
        }
    }

    /**
     * note the start of the tag
     * @param output out editable
     */
    fun markTagStart(output: Editable?) {
        if (output != null) {
            // Example: output of length 5 gives tagStart 5; empty output gives 0.
            tagStart = output.length
        }
    }

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (tag.equals(customTagName("ul"), ignoreCase = true) ||
                tag.equals(customTagName("ol"), ignoreCase = true)) {// UL or OL
            if (opening) {
                // Use a new line to open a list only if it's top level
                if (tagStack.isEmpty() ||
                        (!tagStack.lastElement().equals(customTagName("ul"), ignoreCase = true) &&
                                !tagStack.lastElement().equals(customTagName("ol"), ignoreCase = true))) {
                    // Only a list that is not inside another list starts on a new line.
                    output.append("\n")
                    tagStack.add(tag)
                }
            } else {
                tagStack.remove(tag)
            }
            listIndex = 0
        } else if (tag.equals(customTagName("li"), ignoreCase = true)) {// LI
            if (!opening) {
                appendListItem(output)
            }
        } else if (tag.equals("b0", ignoreCase = true)) {// BOLD tag 0
            if (opening) {
                markTagStart(output)
            } else {
                applyTagSpans(output, tagStart, output.length)
            }
        } else if (tag.equals("b1", ignoreCase = true) || tag.equals("b", ignoreCase = true)) {// BOLD tag 1 example: <b1> rename before
            if (opening) {
                markTagStart(output)
            } else {
                applyTypefaceSpan(output, tagStart, output.length)
            }
        } else if (tag.equals(customTagName("em"), ignoreCase = true)) {
            if (opening) {
                markTagStart(output)
            } else {
                applyColorSpan(output, tagStart, output.length)
            }
        } else if (tag.equals(customTagName("strong"), ignoreCase = true)) {
            if (opening) {
                markTagStart(output)
            } else {
                applyTypefaceSpan(output, tagStart, output.length)
            }
        }
    }

    /**
     * renames ol, ul, li, em and strong tags to custom tag names, so they are passed to the tag handler
     */
    companion object {

        private fun customTagName(tag: String): String {
            return "custom_" + tag
        }

        /**
         * @param text Starting text
         * @return Text with renamed tags
         */
        fun renameHtmlTags(text: String): String {
            var text = text
            // The prefixed empty <b></b> adds no visible characters.
            text = "<b></b>$text"

            text = renameTagCaseInsensitive(text, "ol")
            text = renameTagCaseInsensitive(text, "ul")
            text = renameTagCaseInsensitive(text, "li")
            text = renameTagCaseInsensitive(text, "em")
            text = renameTagCaseInsensitive(text, "strong")

            return text
        }

        fun renameBoldTags(text: String?, number: Int): String {
            var re: String? = replaceBoldTag(text, "b", number)

            // replaceBoldTag matches case-sensitively, so upper case needs its own pass. Null
            // input yields an empty string.
            re = replaceBoldTag(re, "B", number)
            return re ?: ""
        }

        fun renameTagCaseInsensitive(text: String, tagName: String): String {
            // (?i) matches the name in any case. Only the exact forms "<ol>" and "/ol>" are
            // renamed, so a tag with attributes keeps its name.
            val s = text.replace(("(?i)<" + tagName + ">").toRegex(), "<" + customTagName(tagName) + ">")
            return s.replace(("(?i)/" + tagName + ">").toRegex(), "/" + customTagName(tagName) + ">")
        }

        fun replaceBoldTag(text: String?, tagName: String, number: Int): String? {
            var re = text
            if (re != null) {
                // Example: number 1 turns "<b>x</b>" into "<b1>x</b1>".
                re = re.replace(("<" + tagName + "(?=[\\s>/])").toRegex(), ("<" + tagName + number))
                re = re.replace(("/" + tagName + ">").toRegex(), ("/" + tagName + number + ">"))
            }

            return re
        }
    }
}
