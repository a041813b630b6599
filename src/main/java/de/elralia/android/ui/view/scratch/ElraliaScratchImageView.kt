/*
 * Implements a scratch card on top of an ImageView. Each size change builds a gray cover bitmap
 * with the scratch drawable on it, and that cover is drawn over the image. Strokes erase the cover
 * with a clearing paint and mark grid cells near sampled points; the reveal depends on the marked
 * cells, not on the erased pixels. The reveal is one-way: the cover is dropped, further touches
 * are ignored and resizing no longer rebuilds it.
 */
package de.elralia.android.ui.view.scratch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import de.elralia.android.R

/**
 * A scratch card: the image (set like on any ImageView) lies under a cover that scratching
 * removes. The host hands in its touch events with the card's global origin (onTouch). The
 * scratched share of the card is counted on a grid of cells and reported after each stroke step;
 * once more than REVEAL_SHARE of the cells are scratched, the cover is gone and the card is revealed.
 */
class ElraliaScratchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    interface RevealListener {
        fun onRevealed(scratchView: ElraliaScratchImageView)
        fun onScratchProgress(scratchView: ElraliaScratchImageView, progress: Float)
    }

    /**
     * 18 dp in pixels: at density 2 the radius is 36 px and the stroke 72 px wide.
     */
    private val brushRadius = 18f * resources.displayMetrics.density
    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // CLEAR turns the pixels it draws over fully transparent on the cover, so the image below
        // shows through.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = brushRadius * 2
    }
    private val path = Path()
    /**
     * Stored row by row, 10 by 10: the cell at row 3, column 7 sits at index 37.
     */
    private val scratchedCells = BooleanArray(GRID * GRID)
    private var cover: Bitmap? = null
    private var coverCanvas: Canvas? = null
    private var lastX = 0f
    private var lastY = 0f
    private var revealed = false
    private var winning = false
    private var revealListener: RevealListener? = null

    var isScratching = false
        private set

    fun isRevealed(): Boolean = revealed

    /** A winning card shows the win border once it is revealed. */
    fun setWinning(winning: Boolean) {
        this.winning = winning
    }

    fun setRevealListener(listener: RevealListener?) {
        revealListener = listener
    }

    /** x and y of the event are taken relative to the card's origin (left, top). */
    fun onTouch(event: MotionEvent, left: Int, top: Int) {
        if (revealed) return
        val x = event.x - left
        val y = event.y - top
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startStroke(x, y)
            // A move with no stroke running, such as the first event after a cancel, starts a new
            // stroke at that point.
            MotionEvent.ACTION_MOVE -> if (isScratching) scratchTo(x, y) else startStroke(x, y)
            MotionEvent.ACTION_UP -> {
                if (isScratching) scratchTo(x, y)
                cancelScratch()
            }
            MotionEvent.ACTION_CANCEL -> cancelScratch()
        }
    }

    /** Ends the stroke in progress; what was scratched stays scratched. */
    fun cancelScratch() {
        isScratching = false
        path.reset()
    }

    private fun startStroke(x: Float, y: Float) {
        isScratching = true
        path.reset()
        path.moveTo(x, y)
        lastX = x
        lastY = y
        scratchTo(x, y)
    }

    private fun scratchTo(x: Float, y: Float) {
        // A zero-length line draws nothing, so a point that has not moved is nudged 0.1 px to the
        // right and leaves a round dot.
        if (x == lastX && y == lastY) path.lineTo(x + 0.1f, y) else path.lineTo(x, y)
        coverCanvas?.drawPath(path, erasePaint)
        // Cells under the stroke, sampled every half brush radius from the last point.
        val steps = maxOf(1, (Math.hypot((x - lastX).toDouble(), (y - lastY).toDouble()) / (brushRadius / 2)).toInt())
        for (step in 0..steps) {
            markCells(lastX + (x - lastX) * step / steps, lastY + (y - lastY) * step / steps)
        }
        lastX = x
        lastY = y
        invalidate()
        reportProgress()
    }

    private fun markCells(x: Float, y: Float) {
        // Before layout the size is 0, so no cell can be marked.
        if (width == 0 || height == 0) return
        val cellWidth = width.toFloat() / GRID
        val cellHeight = height.toFloat() / GRID
        for (row in 0 until GRID) {
            for (column in 0 until GRID) {
                val dx = (column + 0.5f) * cellWidth - x
                val dy = (row + 0.5f) * cellHeight - y
                // A cell counts once its centre lies within the brush radius of the point.
                if (dx * dx + dy * dy <= brushRadius * brushRadius) scratchedCells[row * GRID + column] = true
            }
        }
    }

    /** The card is revealed before the progress that reveals it is reported, so the host counts it with that report. */
    private fun reportProgress() {
        // For example, 71 of 100 cells gives 0.71, which is above 0.7 and reveals the card;
        // exactly 70 cells does not.
        val progress = scratchedCells.count { it }.toFloat() / scratchedCells.size
        val revealing = !revealed && progress > REVEAL_SHARE
        if (revealing) {
            revealed = true
            isScratching = false
            cover = null
            coverCanvas = null
            // Only a card marked with setWinning before this point gets the win border.
            if (winning) foreground = ContextCompat.getDrawable(context, R.drawable.scratchcard_win_border)
            invalidate()
        }
        revealListener?.onScratchProgress(this, progress)
        if (revealing) revealListener?.onRevealed(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (revealed || w <= 0 || h <= 0) return
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.GRAY)
        ContextCompat.getDrawable(context, R.drawable.ic_scratch)?.let {
            it.setBounds(0, 0, w, h)
            it.draw(canvas)
        }
        // A resize before the reveal starts over: the fresh cover hides everything again and all
        // marked cells are cleared.
        scratchedCells.fill(false)
        cover = bitmap
        coverCanvas = canvas
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after the image so the cover hides it; once the cover is gone, only the image
        // shows.
        cover?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    companion object {
        private const val GRID = 10
        private const val REVEAL_SHARE = 0.7f
    }
}
