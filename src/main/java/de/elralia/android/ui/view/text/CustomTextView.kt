package de.elralia.android.ui.view.text

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.URLSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import de.elralia.android.R
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.utils.helper.TextViewClickMovement

/**
 * custom implementation of a text label which supports html and dynamic strings from the wording manager
 */

open class CustomTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr){

    var dynamic = true
    var supportsHTML: Boolean = true

    /**
     * Without attrs, dynamic keeps its default of true.
     */
    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.CustomTextView, 0, 0)
            dynamic = a.getBoolean(R.styleable.CustomTextView_dynamic, true)
            a.recycle()
        }
    }

    fun disable() {
        isEnabled = false
        alpha = 0.4f
    }

    fun enable() {
        isEnabled = true
        alpha = 1.0f
    }

    /**
     * Enables link movement.
     */
    fun enableLinkMovement() {
        movementMethod = TextViewClickMovement()
        replaceUrlSpans(this)
    }

    /**
     * Enables link movement and adds own handling for links.
     */
    fun enableLinkMovementWithListener(linkClickListener: TextViewClickMovement.LinkClickListener?) {
        movementMethod = TextViewClickMovement(linkClickListener)
        setLinkTextColor(ContextCompat.getColor(context, R.color.elralia_blue))
        replaceUrlSpans(this)
    }

    /**
     * Replaces all regular UrlSpans with UrlClickSpan
     *
     * @param tv TextView to process
     */
    fun replaceUrlSpans(tv: TextView) {
        // Works on a copy of the current text. Each link keeps its range and URL, and setting the
        // copy at the end replaces the shown text.
        val strBuilder = SpannableString(tv.text)
        val urlSpans = strBuilder.getSpans(0, strBuilder.length, URLSpan::class.java)
        for (urlSpan in urlSpans) {
            val start = strBuilder.getSpanStart(urlSpan)
            val end = strBuilder.getSpanEnd(urlSpan)
            // Remove URL span to exclude it from click event
            strBuilder.removeSpan(urlSpan)
            // Save current URL
            val url = urlSpan.url
            // Add span listener
            strBuilder.setSpan(SecureURLSpan(context, url), start, end, 0)
        }
        tv.text = strBuilder
    }

    /**
     * if a font size was set in dynamic string container, apply it
     * @param textSize if size parameter was set in dynamic string container, this size is to be used
     */
    fun applyFontSize(textSize: Int?) {
        if (textSize != null) {
            this.textSize = textSize.toFloat()
            // A given size also forces the text color to text_black.
            setTextColor(ContextCompat.getColor(context, R.color.text_black))
        }
    }

    /**
     * sets the text of a string resource, looked up through the wording manager
     * @param resourceId string resource id
     */
    fun setTextFromResource(resourceId : Int) {
        val s: String = context.getString(resourceId)
        setFormattedText(WordingManager.getInstance().getText(s))
    }

    /**
     * Fills in placeholders, renders HTML and replaces all URLSpans with UrlClickSpan objects
     * @param formattedText text with html tags which influence font size and style
     */
    open fun setFormattedText(formattedText: String?) {
        if (!TextUtils.isEmpty(formattedText)) {
            var text = formattedText
            // Placeholders are replaced only when the value is not empty; otherwise {MSISDN} or
            // {EMAIL} stays visible in the text.
            if (!TextUtils.isEmpty(UserDataManager.getInstance().getMsisdn(context)) && text != null) {
                text = text.replace("{MSISDN}", UserDataManager.getInstance().getMsisdn(context))
            }
            val empty: Boolean = TextUtils.isEmpty(UserDataManager.getInstance().customer?.email)
            if (UserDataManager.getInstance().customer != null && !empty && text != null) {
                text = text.replace("{EMAIL}", UserDataManager.getInstance().customer?.email?:"")
            }
            if (supportsHTML) {
                // Renaming makes Html.fromHtml hand list, em and strong tags to HtmlTagHandler.
                var renamedTags = text?.let { HtmlTagHandler.renameHtmlTags(it) }

                // Remove tabs as tabs are rendered in texts
                renamedTags = renamedTags?.replace("\t", "")

                val html = Html.fromHtml(renamedTags, Html.FROM_HTML_MODE_COMPACT, null, HtmlTagHandler(context, lineSpacingExtra))
                setText(html, BufferType.SPANNABLE)
            } else {
                setText(text)
            }
        }
        else {
            // Null or empty input is set as it is.
            setText(formattedText)
        }
        // Runs for every branch, so links become UrlClickSpan whether or not HTML is supported.
        replaceUrlSpans(this)
    }

    /**
     * if a typeface was set in dynamic string container, apply it
     * @param typeface if typeface parameter was set in dynamic string container, this typeface is to be applied
     */
    fun applyTypeface(typeface: Typeface?) {
        if (typeface != null) {
            this.setTypeface(typeface)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (dynamic && !isInEditMode) {
            // The result always goes through setFormattedText, so placeholders and HTML are
            // applied to looked-up wording.
            val txt: String = WordingManager.getInstance().lookup(tag?.toString(), text.toString())
            setFormattedText(txt)
        }
    }
}
