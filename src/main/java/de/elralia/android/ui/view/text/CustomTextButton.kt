/*
 * A button that shows its label as HTML, can add " >" to it, and on attach swaps the label for its
 * WordingManager lookup. Both flags come from layout attributes and default to true. The lookup
 * result goes through setArrowText, which adds the arrow and renames tags for HtmlTagHandler
 * before parsing.
 */
package de.elralia.android.ui.view.text

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager

/**
 * custom implementation of a button which supports html
 */
class CustomTextButton : AppCompatButton {

    var translateOnAttach: Boolean

    // button appends " >" at the end
    var showArrow: Boolean

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextButton, 0, 0)
        translateOnAttach = a.getBoolean(R.styleable.CustomTextButton_translate_on_attach, true)
        showArrow = a.getBoolean(R.styleable.CustomTextButton_show_arrow, true)
        a.recycle()
    }

    fun setArrowText(text: String?) {
        var text: String? = text

        if (!TextUtils.isEmpty(text)) {
            // Example: "Next" becomes "Next >", while "Next >" stays as it is, so repeated calls
            // never stack arrows.
            if (!text!!.endsWith(" >") && showArrow) {
                text += " >"
            }
        }

        if (text != null) {
            // Renaming passes list, em and strong tags on to HtmlTagHandler; a null text skips
            // this step.
            text = HtmlTagHandler.renameHtmlTags(text)
        }

        // In the layout editor the raw text, tags included, is shown without HTML parsing.
        if (!isInEditMode) {
            setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT, null, HtmlTagHandler(context, lineSpacingExtra)))
        } else {
            setText(text)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (translateOnAttach && !isInEditMode) {
            val s: String = WordingManager.getInstance().lookup(tag?.toString(), text.toString())
            setArrowText(s)
        }
    }
}
