/*
 * Turns the text into a SpannableString with one ClickableSpan that calls back into the app;
 * LinkMovementMethod makes taps on it reach the span.
 */
package app.image

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Turns one part of a text view's text into a link that runs an action in the app (the belated
 * MNP forms: "update e-mail", "contract summary").
 */
object LinkHelper {

    /**
     * Makes the first occurrence of linkText in the view's current text clickable; a tap runs
     * onClick. A text that does not contain linkText stays as it is.
     */
    fun setLinkedText(textView: TextView, linkText: String, onClick: () -> Unit) {
        // toString drops any spans already on the text, so a second call keeps only its own link.
        val text = textView.text.toString()
        val start = text.indexOf(linkText)
        // indexOf of an empty string is 0, so this check is what leaves the text alone in that
        // case.
        if (linkText.isEmpty() || start < 0) {
            return
        }
        val spannable = SpannableString(text)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }
        }, start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
