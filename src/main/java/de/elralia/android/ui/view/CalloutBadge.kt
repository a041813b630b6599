/*
 * Shows a primary and a secondary text badge from an inflated layout, with the secondary
 * overlapping the primary at a corner. setBadge fills each text view, or hides it with GONE when
 * its text is null or empty. onMeasure then uses the measured widths from a normal pass to place
 * the secondary through margins and widen the badge to span both.
 */
package de.elralia.android.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import de.elralia.android.R
import de.elralia.android.ui.view.text.CustomTextViewSquare
import kotlin.math.sin

@StabilityInferred(parameters = 0)
class CalloutBadge(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val iconView: View
    /**
     * Nullable because findViewById returns null when the id is absent from the layout; every use
     * is null-checked.
     */
    private val primaryTextView: CustomTextViewSquare?
    private val secondaryTextView: CustomTextViewSquare?

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_callout_item, this, true)
        iconView = findViewById(R.id.poweredByView)
        primaryTextView = findViewById(R.id.primaryTextView)
        secondaryTextView = findViewById(R.id.secondaryTextView)
    }

    /**
     * The primary badge takes the caller's colour and backgroundImage. The secondary always gets
     * orange1_base text on the callout_icon drawable.
     */
    fun setBadge(primaryText: String?, secondaryText: String?, background: Int, backgroundImage: Drawable?, primaryTextColor: Int) {
        if (!TextUtils.isEmpty(primaryText)) {
            primaryTextView?.setFormattedText(primaryText)
            primaryTextView?.setTextColor(primaryTextColor)
            primaryTextView?.visibility = View.VISIBLE
            primaryTextView?.background = backgroundImage
        } else {
            primaryTextView?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(secondaryText)) {
            secondaryTextView?.setFormattedText(secondaryText)
            secondaryTextView?.visibility = View.VISIBLE
            secondaryTextView?.setTextColor(ContextCompat.getColor(context, R.color.orange1_base))
            val drawable = ContextCompat.getDrawable(context, R.drawable.callout_icon)
            secondaryTextView?.background = drawable
        } else {
            secondaryTextView?.visibility = View.GONE
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // When either text view is missing, the size from super.onMeasure stands.
        if (secondaryTextView != null && primaryTextView != null) {
            val sHeight = secondaryTextView.measuredWidth

            val overlap = resources.getDimensionPixelSize(R.dimen.badge_overlap)

            val oldLeftPrimaryMargin = primaryTextView.measuredWidth / 2f
            val oldLeftSecondaryMargin = secondaryTextView.measuredWidth / 2f

            // sHeight holds the secondary's measured width. Example with sin(45.0) ≈ 0.851,
            // primary width 100, secondary width 40 and overlap 10: 0.851 * (50 + 40 - 10) - 50 =
            // 18 becomes the primary's top margin. A negative result would instead become the
            // secondary's top margin.
            val newTopPrimaryMargin = (sin(45.0) * (oldLeftPrimaryMargin + sHeight - overlap) - oldLeftPrimaryMargin).toInt()
            var negativeMargin = 0
            var marginTopSecondary = 0
            var pMargin = 0
            if (newTopPrimaryMargin < 0) {
                marginTopSecondary += -newTopPrimaryMargin
            } else {
                pMargin = newTopPrimaryMargin
            }

            // Same example: 50 + 0.851 * (50 + 20 - 10) - 20 = 81 is the secondary's left margin.
            val newLeftSecondaryMargin = (oldLeftPrimaryMargin + (sin(45.0) * (oldLeftPrimaryMargin + oldLeftSecondaryMargin - overlap)) - oldLeftSecondaryMargin).toInt()

            // Set margin on view and add some finishing touches
            val pTextParams = primaryTextView.layoutParams as MarginLayoutParams
            pTextParams.setMargins(negativeMargin, Math.max(0, pMargin), negativeMargin,
                    resources.getDimensionPixelSize(R.dimen.badge_additional_height_margin))
            primaryTextView.layoutParams = pTextParams

            val sTextParams = secondaryTextView.layoutParams as MarginLayoutParams
            sTextParams.setMargins(newLeftSecondaryMargin, marginTopSecondary, negativeMargin, negativeMargin)
            secondaryTextView.layoutParams = sTextParams
            // Width is the primary's alone, or both widths less the overlap when the secondary has
            // text (100 + 40 - 10 = 130). It goes into the layout params and the measured
            // dimension, while the height is kept.
            var newTotalWidth = primaryTextView.measuredWidth
            if (!TextUtils.isEmpty(secondaryTextView.text)) {
                newTotalWidth = newTotalWidth + secondaryTextView.measuredWidth - overlap
            }
            val lParams = layoutParams as MarginLayoutParams
            lParams.width = newTotalWidth
            layoutParams = lParams
            setMeasuredDimension(newTotalWidth, measuredHeight)
        }
    }

    companion object
}
