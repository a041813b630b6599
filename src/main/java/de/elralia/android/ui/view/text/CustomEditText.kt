/*
 * A text input that, once attached, replaces its text with the WordingManager result for its tag
 * and current text, or shows the raw tag in edit mode. After every setText it asks an enclosing
 * CustomFormField to refresh its look with animation.
 */
package de.elralia.android.ui.view.text

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.material.textfield.TextInputEditText
import de.elralia.android.model.singleton.WordingManager

@StabilityInferred(parameters = 1)
class CustomEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode && text != null) {
            setText(WordingManager.getInstance().lookup(tag?.toString(), text.toString()))
        } else {
            setText(tag?.toString())
        }
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(text, type)
        // The enclosing form field sits three levels above this view's parent
        var parent = parent
        // Three steps up from the parent reach the fourth ancestor; if the nesting differs, no
        // form field is updated.
        for (level in 0..2) {
            parent = parent?.parent
        }

        if (parent is CustomFormField) {
            (parent as CustomFormField).updateState(true)
        }
    }
}
