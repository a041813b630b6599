package de.elralia.android.ui.view.text

import android.content.Context
import android.util.AttributeSet
import de.elralia.android.R
import app.session.ScreenMetrics

/**
 * Extension of CustomTextView which is always square.
 * This means width and height are always equal.
 */
class CustomTextViewSquare constructor(context: Context, attrs: AttributeSet?) : CustomTextView(context, attrs) {

    private var cachedSize: Int = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0)
        dynamic = a.getBoolean(R.styleable.CustomTextView_dynamic, true)
        a.recycle()
    }

    /**
     * Uses the larger measured side, limited to half of the usable screen width,
     * for both width and height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Example: measured 120x80 with a usable width of 200 gives min(120, 100) = 100.
        val squareElementDimension: Int = Math.min(Math.max(measuredWidth, measuredHeight), ScreenMetrics.getUsableWidth(context) / 2)

        // Add padding added in styles.xml if cache is not filled
        if (cachedSize == 0) {
            // The first measure adds card_img_size once. Later measures only grow the cached size
            // and never shrink it.
            cachedSize = squareElementDimension + resources.getDimensionPixelSize(R.dimen.card_img_size)
        }

        cachedSize = cachedSize.coerceAtLeast(squareElementDimension)

        setMeasuredDimension(cachedSize, cachedSize)
    }
}
