/*
 * A button that can swap its label for an indeterminate spinner and back. The layout and the
 * spinner color depend on a dark-text attribute read in the constructor. showProgress blanks the
 * label, and hideProgress restores the text last stored by setButtonText. With auto-translation
 * on, attaching to a window sets the label from a WordingManager lookup of the view's tag.
 */
package de.elralia.android.ui.view.text

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper

@StabilityInferred(parameters = 0)
class CustomProgressButton(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private var button: CustomTextButton? = null
    private var progressBar: ProgressBar? = null
    private var originalText: CharSequence? = null

    private var autoTranslate: Boolean = false

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressButton, 0, 0)
        // Index 1 selects the dark-text layout (default off) and index 0 auto-translation (default
        // on).
        val isTextDark = typedArray.getBoolean(1, false)
        autoTranslate = typedArray.getBoolean(0, true)
        typedArray.recycle()

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)?.also { inflater ->
            if (isTextDark) {
                inflater.inflate(R.layout.custom_progress_button_dark, this, true)
            } else {
                inflater.inflate(R.layout.custom_progress_button_white, this, true)
            }
        }

        button = findViewById(R.id.button)
        progressBar = findViewById(R.id.progress)

        progressBar?.isClickable = false
        // Hidden until showProgress is called.
        progressBar?.visibility = GONE

        if (isTextDark) {
            setProgressColor(ContextCompat.getColor(context, R.color.wb_primary_white))
        } else {
            val progressColor = ContextCompat.getColor(context, R.color.wb_primary_gray_50)
            // For the light layout the gray tint is applied in a main-looper message posted 1 ms
            // later, after construction finishes, not inline like the white tint.
            Handler(Looper.getMainLooper()).postDelayed({ setProgressColor(progressColor) }, 1)
        }
    }

    fun hideProgress() {
        progressBar?.visibility = GONE
        // originalText is recorded only by setButtonText; if that never ran, the label is set to
        // null here.
        button?.text = originalText
    }

    fun showProgress() {
        progressBar?.visibility = VISIBLE
        button?.setText("")
    }

    fun setProgressColor(color: Int) {
        // API 29 and above use BlendModeColorFilter; older versions use the PorterDuff overload.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            val colorFilter = BlendModeColorFilter(
                color,
                BlendMode.SRC_IN
            )
            progressBar?.indeterminateDrawable?.colorFilter = colorFilter
        } else {
            progressBar?.indeterminateDrawable?.setColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    fun setButtonText(text: String?) {
        button?.setArrowText(text)
        // Reads back the button's text, so the restored label is whatever setArrowText produced,
        // not the raw argument.
        originalText = button?.text
    }

    val btn: CustomTextButton?
        get() = button

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (autoTranslate) {
            if (!isInEditMode) {
                // Only the tag is passed, with no fallback text; in edit mode the raw tag is shown
                // instead.
                val translation = WordingManager.getInstance().lookup(tag?.toString())
                setButtonText(translation)
            } else {
                setButtonText(tag?.toString())
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // Only the inner button is enabled or disabled; super is not called, so this layout's own
        // enabled flag keeps its value.
        button?.isEnabled = enabled
        button?.apply {
            // Dimmed to 0.3 only when disabled in dark mode; otherwise fully opaque.
            alpha = if (!enabled && DisplayHelper.isDarkMode(context)) {
                0.3f
            } else 1f
        }
    }
}
