/*
 * A SwitchCompat whose label is parsed as HTML through HtmlTagHandler, either when setHtmlText is
 * called or on attach, when the label is swapped for its WordingManager lookup.
 */
package de.elralia.android.ui.view.text

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import de.elralia.android.model.singleton.WordingManager

class CustomSwitch : SwitchCompat {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setHtmlText(text: String?) {
        setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT, null, HtmlTagHandler(context, lineSpacingExtra)), TextView.BufferType.SPANNABLE)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The tag, or null if none is set, and the current label text go to lookup, and its result
        // replaces the label.
        val key: String = WordingManager.getInstance().lookup(tag?.toString(), text.toString())
        setText(Html.fromHtml(key, Html.FROM_HTML_MODE_COMPACT, null, HtmlTagHandler(context, lineSpacingExtra)))
    }
}
