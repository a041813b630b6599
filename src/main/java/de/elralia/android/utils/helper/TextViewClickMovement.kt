/*
 * Handles taps on links in a TextView by finding the URLSpan under the finger and branching on the
 * prefix of its URL. Web, tel and mailto links are opened through UiHelpers, while
 * JavaScript-style, "fakelink" and relative links are only reported. Each recognized kind is
 * passed to the optional LinkClickListener together with a LinkType. The listener comes from the
 * secondary constructor, and the no-argument constructor leaves it null, so links still open but
 * nothing is reported.
 */
package de.elralia.android.utils.helper

import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

import de.elralia.android.model.utils.UiHelpers

class TextViewClickMovement() : LinkMovementMethod() {

    interface JavascriptCallback {
        fun onCall(url: String?)
        fun onCallWithArgs(functionName: String, args: String)
    }

    interface LinkClickListener {
        fun onLinkClick(url: String?, text: String?, link: LinkType?)
    }

    /**
     * NONE is reported for links that start with "fakelink" or "/".
     */
    enum class LinkType {
        PHONE,
        WEB_URL,
        EMAIL_ADDRESS,
        JAVASCRIPT_CONSENT_TYPE,
        JAVASCRIPT_HANDLE_LINK,
        NONE
    }

    /**
     * Uses only the first span and throws on an empty array, so the caller checks for emptiness
     * before calling it.
     */
    fun getSpanText(spannable: Spannable, urlSpans: Array<URLSpan>): String {
        return spannable.subSequence(spannable.getSpanStart(urlSpans[0]), spannable.getSpanEnd(urlSpans[0])).toString()
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll, e.g. x=120 with 16 px left padding and scrollX 0 gives 104.
            x = x.toInt() - widget.totalPaddingLeft
            y = y.toInt() - widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y.toInt())
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val spans = buffer.getSpans(off, off, URLSpan::class.java)

            if (spans.isNotEmpty()) {

                val url = spans[0].url
                val linkText: String = getSpanText(buffer, spans)
                if (url.startsWith("https") || url.startsWith("http")) {
                    UiHelpers.openUri(widget.context, Uri.parse(url))
                    listener?.onLinkClick(url, linkText, LinkType.WEB_URL)
                } else if (url.startsWith("tel")) {
                    UiHelpers.dialNumber(widget.context, linkText)
                    listener?.onLinkClick(url, linkText, LinkType.PHONE)
                } else if (url.startsWith("mailto")) {
                    UiHelpers.openUrl(widget.context, url)
                    listener?.onLinkClick(url, linkText, LinkType.EMAIL_ADDRESS)
                } else if (url.startsWith("javascript:dialogConsent")) {
                    // Takes the text between the first pair of single quotes:
                    // "javascript:dialogConsent('ads')" splits into ["javascript:dialogConsent(",
                    // "ads", ")"], trailing empty pieces are dropped, and urlSplit[1] is "ads".
                    url.split("'").take(url.split("'").indexOfLast { it.isNotEmpty() } + 1).let { urlSplit ->
                        listener?.onLinkClick(urlSplit[1], linkText, LinkType.JAVASCRIPT_CONSENT_TYPE)
                    }
                } else if (url.startsWith("javascript:dbn.showDialog")) {
                    url.split("'").take(url.split("'").indexOfLast { it.isNotEmpty() } + 1).let { urlSplit ->
                        listener?.onLinkClick(urlSplit[1], linkText, LinkType.JAVASCRIPT_HANDLE_LINK)
                    }
                } else if (url.startsWith("fakelink")) {
                    listener?.onLinkClick(url, linkText, LinkType.NONE)
                } else if (url.startsWith("/")) {
                    listener?.onLinkClick(url, linkText, LinkType.NONE)
                }

                // Any tap on a URLSpan is consumed even when no prefix matched, so
                // LinkMovementMethod never handles that link itself.
                return true
            }
        }
        // Events other than ACTION_UP, and taps that hit no link, go to LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event)
    }

    /**
     * Held per instance, so each constructor call sets the listener for this
     * TextViewClickMovement only.
     */
    private var listener: LinkClickListener? = null

    constructor(listener: LinkClickListener?) : this() {
        this.listener = listener
    }
}
