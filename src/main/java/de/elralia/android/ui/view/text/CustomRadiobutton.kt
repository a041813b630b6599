/*
 * A radio button whose text, once attached, is replaced by the WordingManager result for its tag
 * and current text. That result is rewritten by HtmlTagHandler.renameHtmlTags and rendered as
 * compact HTML with a custom tag handler. The button can also be greyed out when unchecked.
 */
package de.elralia.android.ui.view.text

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.model.singleton.WordingManager

@StabilityInferred(parameters = 1)
class CustomRadiobutton(context: Context?, attrs: AttributeSet?) :
    AppCompatRadioButton(context, attrs) {

    fun disableIfUnchecked() {
        // Checked buttons stay enabled, so the current choice remains at full opacity.
        if (!isChecked) {
            isEnabled = false
            alpha = 0.4f
        }
    }

    fun enable() {
        isEnabled = true
        alpha = 1f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val s = WordingManager.getInstance().lookup(tag?.toString(), text.toString())
        val glueMarkDecode = s?.let { HtmlTagHandler.renameHtmlTags(it) }
        text = Html.fromHtml(
            glueMarkDecode, Html.FROM_HTML_MODE_COMPACT,
            null,
            HtmlTagHandler(context, lineSpacingExtra)
        )
    }
}
