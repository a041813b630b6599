/*
 * A vertical form field that wraps a Material TextInputLayout in a padded, focusable frame with a
 * level-switched indicator background, followed by a hidden error line. A TextInputLayout added
 * from a layout is moved into that frame, and its edit text reports focus back here; every other
 * child is added normally. Focus changes and error updates both run through updateState and
 * setErrorText. These pick the indicator level, the hint style and the label color, and slide the
 * input's top margin. Most methods use textInputLayout, so such a child must have been added
 * first.
 */
package de.elralia.android.ui.view.text

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import de.elralia.android.R
import java.util.Objects
import kotlin.math.abs

@StabilityInferred(parameters = 0)
class CustomFormField @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnFocusChangeListener {
    private lateinit var textInputLayout: TextInputLayout
    /**
     * Set only by setErrorText; updateState reads it to choose error or normal styling while
     * unfocused.
     */
    private var hasError = false
    /**
     * Mirrors the edit text's focus and is updated in onFocusChange.
     */
    private var focused = false
    private val container: FrameLayout
    private var indicatorDrawable: Drawable? = null

    private var errorView: TextView

    init {
        orientation = VERTICAL
        // Child states such as focus are merged into this view's drawable state, and the frame
        // below does the same, so state-dependent backgrounds react to the inner edit text.
        setAddStatesFromChildren(true)
        indicatorDrawable = ContextCompat.getDrawable(context, R.drawable.field_indicator)
        container = FrameLayout(context).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            setAddStatesFromChildren(true)
            // The indicator drawable is shared: updateState and setErrorText change its level to
            // restyle the frame.
            background = indicatorDrawable
            val padding = resources.getDimensionPixelSize(R.dimen.global_padding_small)
            setPadding(0, padding, 0, padding)
        }

        // The frame is child 0 and the error line child 1; later non-input children follow them.
        addView(container)

        errorView = TextView(context).apply {
            setTextColor(ContextCompat.getColor(getContext(), R.color.wb_accent_burgundy))
            textSize = 12f
            visibility = GONE
            setPadding(0, resources.getDimensionPixelSize(R.dimen.global_marging_small), 0, 0)
        }
        addView(errorView)
    }

    private fun setInnerLayout(inputLayout: TextInputLayout) {
        textInputLayout = inputLayout
        val child: View? = this.textInputLayout.editText

        // Only the edit text gets the focus listener, so onFocusChange fires for it alone.
        child?.onFocusChangeListener = this@CustomFormField

        textInputLayout.let {
            if (it is CustomTextInputLayout) {
                it.applyPadding()
            }
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // The addView overloads end up here, so layout inflation routes each TextInputLayout into
        // the frame instead of this LinearLayout.
        if (child is TextInputLayout) {
            val topMargin =
                    context.resources.getDimensionPixelSize(R.dimen.global_marging_large)

            val layout = FrameLayout.LayoutParams(params).apply {
                // Clears only the vertical gravity bits and sets CENTER_VERTICAL, keeping any
                // horizontal gravity from params.
                gravity = gravity and Gravity.VERTICAL_GRAVITY_MASK.inv() or Gravity.CENTER_VERTICAL
                this.topMargin = topMargin
                bottomMargin = abs(topMargin)

                val margin = context.resources.getDimensionPixelSize(R.dimen.global_margin_inner)
                leftMargin = margin
                rightMargin = margin
            }

            val padding = context.resources.getDimensionPixelSize(R.dimen.form_field_padding)
            child.setPadding(0, padding, 0, padding)

            container.addView(child, layout)
            // The frame takes over the params the input arrived with, so the width and height from
            // the layout apply to the frame.
            container.layoutParams = params

            // Adding a second TextInputLayout replaces the stored reference and registers its edit
            // text as well.
            setInnerLayout(child)
        } else {
            super.addView(child, index, params)
        }
    }

    fun updateState(animated: Boolean) {
        // Target top margin: global_margin_outer while focused, 0 when unfocused with text, and
        // global_marging_large when unfocused and empty.
        val topMargin: Int = if (focused) {
            // Focusing clears any shown error; only the unfocused branch below keeps error
            // styling.
            setErrorText(null)

            indicatorDrawable?.level = 15
            context.resources.getDimensionPixelSize(R.dimen.global_margin_outer)
        } else {
            val hintTextAppearance: Int
            val labelColor: Int
            if (hasError) {
                indicatorDrawable?.level = 25
                labelColor = R.color.wb_accent_burgundy
                hintTextAppearance = R.style.formHintTextTopError
            } else {
                indicatorDrawable?.level = 5
                labelColor = R.color.wb_primary_gray
                hintTextAppearance = R.style.formHintTextTop
            }

            textInputLayout.setHintTextAppearance(hintTextAppearance)
            setLabelColor(labelColor)

            if (textInputLayout.editText != null && textInputLayout.editText?.text?.isNotEmpty() == true) {
                0
            } else {
                context.resources.getDimensionPixelSize(R.dimen.global_marging_large)
            }
        }

        if (animated) {
            object : Animation() {
                override fun applyTransformation(
                        interpolatedTime: Float, t: Transformation
                ) {
                    super.applyTransformation(interpolatedTime, t)
                    // Grows the margin from 0 to topMargin as interpolatedTime goes from 0 to 1. A
                    // 40 px target is 20 px halfway; it does not start from the current margin.
                    applyMargin(topMargin, interpolatedTime)
                }
            }.apply {
                // Lasts 200 ms; the non-animated path applies the full margin in one step.
                duration = 200
            }.also { anim ->
                textInputLayout.animation = anim
            }
        } else applyMargin(topMargin, 1f)
    }

    fun disable() {
        isEnabled = false
        textInputLayout.editText?.isEnabled = false
        // Dims the whole field and disables the edit text so it takes no input; enable undoes
        // both.
        alpha = 0.4f
    }

    fun enable() {
        isEnabled = true
        textInputLayout.editText?.isEnabled = true
        alpha = 1f
    }

    fun clearError() {
        setError(null)
    }

    fun applyMargin(topMargin: Int, interpolatedTime: Float) {
        val params = textInputLayout.layoutParams as FrameLayout.LayoutParams
        // Truncates toward zero; the bottom margin mirrors the top, keeping equal space above and
        // below the input.
        val margin = (topMargin * interpolatedTime).toInt()
        params.topMargin = margin
        params.bottomMargin = abs(margin)
        textInputLayout.layoutParams = params
    }

    fun setError(error: String?) {
        setErrorText(error)
        // Moving focus to the focusable frame makes the edit text report focus loss, so
        // updateState runs unfocused and keeps the error. While the edit text stays focused, any
        // updateState call, for example from a setText, would clear the error again.
        if (textInputLayout.editText != null && textInputLayout.editText!!.hasFocus()) {
            container.requestFocus()
        }
    }

    fun setLabelColor(labelColorRes: Int) {
        try {
            // Sets the hint's collapsed and expanded color on TextInputLayout's internal helper via reflection
            val colorStateList = ColorStateList.valueOf(
                    ContextCompat.getColor(context, labelColorRes)
            )
            // If the private field or methods are missing, the exception is swallowed below and
            // the label keeps its current color.
            val collapsingTextHelperField =
                    TextInputLayout::class.java.getDeclaredField("mCollapsingTextHelper")
            collapsingTextHelperField.isAccessible = true
            // The helper class is resolved by name from the field's declared type so that its
            // declared setters can be looked up.
            val collapsingTextHelperFieldClass = Class.forName(
                    Objects.requireNonNull(collapsingTextHelperField.type.canonicalName)
            )
            val collapsingTextHelperInstance =
                    collapsingTextHelperField[textInputLayout]
            val collapsedTextColor =
                    collapsingTextHelperFieldClass.getDeclaredMethod(
                            "setCollapsedTextColor",
                            ColorStateList::class.java
                    )
            collapsedTextColor.isAccessible = true
            collapsedTextColor.invoke(
                    collapsingTextHelperInstance,
                    colorStateList
            )
            val expandedTextColor =
                    collapsingTextHelperFieldClass.getDeclaredMethod(
                            "setExpandedTextColor",
                            ColorStateList::class.java
                    )
            expandedTextColor.isAccessible = true
            expandedTextColor.invoke(
                    collapsingTextHelperInstance,
                    colorStateList
            )
        } catch (e: Exception) {
        }
    }

    fun setErrorText(error: String?) {
        // Null and empty strings both count as no error.
        hasError = !TextUtils.isEmpty(error)
        errorView.text = error
        errorView.visibility = if (hasError) VISIBLE else GONE
        errorView.gravity = Gravity.START

        val labelColor: Int
        val hintAppearance: Int

        if (hasError) {
            indicatorDrawable?.level = 25
            labelColor = R.color.wb_accent_burgundy
            hintAppearance = R.style.formHintTextTopError
        } else {
            // The no-error level here (10) differs from the unfocused level updateState uses (5),
            // so the indicator depends on which of the two ran last.
            indicatorDrawable?.level = 10
            labelColor = R.color.wb_primary_gray
            hintAppearance = R.style.formHintTextTop
        }

        textInputLayout.setHintTextAppearance(hintAppearance)
        // Without an edit text the reflective color change is skipped, while the hint style is
        // still applied.
        if (textInputLayout.editText != null) {
            setLabelColor(labelColor)
        }


        invalidate()
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Stored before updateState so that it picks the matching branch.
        focused = hasFocus
        if (v is EditText) {
            updateState(true)
        }
    }

    fun setPasswordVisibilityToggleTintList(colorStateList: ColorStateList?) {
        // Forwards the tint to the inner layout's end icon.
        textInputLayout.setEndIconTintList(colorStateList)
    }
}
