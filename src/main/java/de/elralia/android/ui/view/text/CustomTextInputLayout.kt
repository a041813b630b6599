package de.elralia.android.ui.view.text

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager

/**
 * custom implementation to support setting a default text color for EditText,
 * add padding and show errors.
 */
@Suppress("unused")
class CustomTextInputLayout : TextInputLayout {

    private val highlightEnabled: Boolean

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextInputLayout, 0, 0)
        highlightEnabled = a.getBoolean(R.styleable.CustomTextInputLayout_highlight_enabled, false)
        // The password toggle icon is shown only when ic_toggle_enabled is set; the default is no
        // end icon.
        endIconMode = if (a.getBoolean(R.styleable.CustomTextInputLayout_ic_toggle_enabled, false)) {END_ICON_PASSWORD_TOGGLE} else {END_ICON_NONE}
        a.recycle()
    }

    fun resetState() {
        setError("")
        isErrorEnabled = false
        setHintTextAppearance(R.style.HelveticaTextSmall)

        // Only the text color differs between the two modes.
        if (highlightEnabled) {
            setTextColors(editText, ContextCompat.getColor(context, R.color.elralia_gray))
        } else {
            setTextColors(editText, ContextCompat.getColor(context, R.color.fotu_text_color))
        }
    }

    /**
     * Applies the same padding top and bottom to the contained EditText.
     */
    fun applyPadding() {
        if (editText != null) {
            // Horizontal padding is set to zero; only top and bottom get input_layout_padding.
            val padding = context.resources.getDimensionPixelSize(R.dimen.input_layout_padding)
            editText!!.setPadding(0, padding, 0, padding)
        }
    }

    /**
     * Provides a possibility to set dynamic colors for a TextInputLayout.
     *
     * @param color Color as ARGB
     */
    fun setTextColors(editText: EditText?, color: Int) {
        try {
            // Both hint colors are private TextInputLayout fields reached by reflection. Any
            // failure is only printed, and the steps after it are skipped, so the first color may
            // be set without the second.
            var hintTextColorField = TextInputLayout::class.java.getDeclaredField("mDefaultTextColor")
            hintTextColorField.isAccessible = true
            hintTextColorField[this] = ColorStateList.valueOf(color)
            hintTextColorField = TextInputLayout::class.java.getDeclaredField("mFocusedTextColor")
            hintTextColorField.isAccessible = true
            hintTextColorField[this] = ColorStateList.valueOf(color)
            // Also moves focus to the given EditText, so resetState and showError take focus as a
            // side effect.
            editText?.requestFocus()
            this.requestLayout()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the given error text and switches hint appearance and text colors to the error style.
     */
    fun showError(errorText: String?) {
        isErrorEnabled = true
        error = errorText

        val textAppearanceFontLight = R.style.HelveticaTextSmall_Medium
        setHintTextAppearance(textAppearanceFontLight)

        setTextColors(editText, ContextCompat.getColor(context, R.color.elralia_red))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Lookup dynamic wording data from wording manager
        var s: String = if (hint != null) { hint!!.toString() } else { "" }
        if (!isInEditMode) {
            s = WordingManager.getInstance().lookup(tag?.toString(), s)
        }
        hint = s
    }
}
