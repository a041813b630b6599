package de.elralia.android.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.View
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import de.elralia.android.R

// class to manage the badges over the icons of the bottom navigation bar
class BottomNavigationBadgesOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // defines the number of menu items in the bottom navigation
    val itemCount: Int

    // SparseBooleanArray that stores the visibility states of the badges for each item
    val badgeVisibility = SparseBooleanArray()

    // the width of each slot in the bottom navigation
    private var slotWidth = 0f

    // offset values for the badge positioning
    private val offsetTop by lazy { resources.getDimension(R.dimen.bottom_nav_default_top_margin) }
    private val offsetCenter by lazy { resources.getDimension(R.dimen.bottom_nav_default_center_margin) }

    // the size of the inner circle of the badge
    private val dotSize by lazy { resources.getDimension(R.dimen.bottom_nav_default_badge_size) }

    // the color of the inner circle of the badge
    private val dotColor by lazy { ContextCompat.getColor(context, R.color.orange_600) }

    // the size of the outline circle of the badge
    private val outlineSize by lazy { resources.getDimension(R.dimen.bottom_nav_default_badge_outline_size) }

    // the color of the outline circle of the badge
    private val outlineColor by lazy { ContextCompat.getColor(context, R.color.brandPlus_400) }

    // paint object used for drawing the badges
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    init {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationBadgesOverlay, 0, 0)

        // retrieve the number of items in the bottom navigation from XML attributes
        itemCount = styledAttrs.getInteger(R.styleable.BottomNavigationBadgesOverlay_itemCount, 5)

        // Must come after all attribute reads, since a recycled TypedArray cannot be read.
        styledAttrs.recycle()

        // in edit mode show a badge on the third item
        if (isInEditMode) {
            // Index 2 is the third item, zero-based; this only affects the layout preview.
            badgeVisibility.put(2, true)
        }
    }

    // hide the badge at the specified index
    fun hideBadge(index: Int) = setBadgeVisible(index, false)

    // show the badge at the specified index
    fun showBadge(index: Int) = setBadgeVisible(index, true)

    // set visibility of the badge at the specified index to true or false
    fun setBadgeVisible(index: Int, visible: Boolean) {
        badgeVisibility.put(index, visible)
        // Requests a redraw so onDraw picks up the new state.
        invalidate()
    }

    // draw the badges on the canvas
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Indexes never set read as false, so items have no badge by default; indexes at or beyond
        // itemCount are never drawn.
        repeat(itemCount) { index ->
            if (badgeVisibility.get(index)) {
                // draw the outline
                paint.color = outlineColor
                // Center of the slot plus offsetCenter; with 216 px slots, index 2 gives 432 + 1 +
                // 108 + offsetCenter = 541 px + offsetCenter.
                val xOutline = ((slotWidth * index) + 1f + slotWidth / 2+ offsetCenter)
                val yOutline = (offsetTop + outlineSize)
                // The outline is drawn first so the smaller inner dot, at the same center, paints
                // on top of it.
                canvas?.drawCircle(xOutline, yOutline, outlineSize / 2f, paint)

                // draw the inner circle
                paint.color = dotColor
                val xDot = ((slotWidth * index) + 1f + slotWidth / 2+ offsetCenter )
                val yDot = (offsetTop + outlineSize)
                canvas?.drawCircle(xDot, yDot, dotSize / 2f, paint)
            }
        }
    }

    // calculate the width of each slot in the bottom navigation
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each slot is the measured width divided by itemCount, e.g. 1080 px with five items gives 216 px per slot.
        slotWidth = measuredWidth.toFloat() / itemCount

    }
}
