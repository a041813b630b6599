/*
 * Draws an uppercased headline and subline straight onto a canvas, side by side when they fit the
 * measured width and stacked otherwise. Texts come from styled attributes or from setters that
 * request a new layout. onMeasure fills the bounds rects and the multiLine flag that onDraw reads.
 */
package de.elralia.android.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import de.elralia.android.R
import java.util.Locale

@StabilityInferred(parameters = 0)
class TariffDetailFeatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var headline: String

    private var subline: String

    private val lineSpacing: Int
    private val headlinePaint: TextPaint
    private val sublinePaint: TextPaint
    private val headlineBounds = Rect()
    private val sublineBounds = Rect()
    private var multiLine = false

    fun setHeadline(headline: String?) {
        this.headline = headline.toUpperCaseText()
        requestLayout()
    }

    fun setSubline(subline: String?) {
        this.subline = subline.toUpperCaseText()
        requestLayout()
    }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.TariffDetailFeatureView, 0, 0).apply {
            headline = getString(0).toUpperCaseText()
            subline = getString(1).toUpperCaseText()
            // Indexes 0 and 1 hold the headline and subline; lineSpacing falls back to 0.
            lineSpacing = getDimensionPixelSize(2, 0)
            recycle()
        }

        val font = ResourcesCompat.getFont(context, R.font.customer_type_medium)
        headlinePaint = TextPaint().apply {
            typeface = font
            color = ContextCompat.getColor(context, R.color.black)
            textSize = dpToPx(18f)
            isAntiAlias = true
        }

        sublinePaint = TextPaint().apply {
            typeface = font
            color = ContextCompat.getColor(context, R.color.grey2_base)
            textSize = dpToPx(18f)
            isAntiAlias = true
        }
    }

    /**
     * Null or empty input becomes "", so headline and subline are never null.
     */
    private fun String?.toUpperCaseText(): String {
        if (this.isNullOrEmpty()) return ""
        return uppercase(Locale.getDefault())
    }

    private fun dpToPx(dip: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.displayMetrics)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Text is drawn from its baseline, which is placed at the headline's bounds height.
        canvas.drawText(headline, 0f, headlineBounds.height().toFloat(), headlinePaint)

        if (multiLine) {
            canvas.drawText(subline, 0f, (headlineBounds.height() + lineSpacing + sublineBounds.height()).toFloat(), sublinePaint)
        } else {
            // One line: the subline starts after the headline plus twice lineSpacing, on the same
            // baseline.
            canvas.drawText(subline, (headlineBounds.width() + lineSpacing * 2).toFloat(), headlineBounds.height().toFloat(), sublinePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = with(headline) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        headlinePaint.getTextBounds(this, 0, this.length, headlineBounds)
        sublinePaint.getTextBounds(subline, 0, subline.length, sublineBounds)

        // Example: headline 120 px, subline 80 px, lineSpacing 10, width 200. Then 120 + 20 + 80 =
        // 220 > 200, so the texts stack.
        multiLine = headlineBounds.width() + lineSpacing * 2 + sublineBounds.width() > measuredWidth
        // Stacked height puts one lineSpacing between the two heights, while a single line uses
        // the taller one. Only paddingBottom is added.
        val measuredHeight = if (multiLine) {
            headlineBounds.height() + lineSpacing + sublineBounds.height() + paddingBottom
        } else {
            Math.max(headlineBounds.height(), sublineBounds.height()) + paddingBottom
        }

        // Width stays what super.onMeasure chose.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    companion object
}
