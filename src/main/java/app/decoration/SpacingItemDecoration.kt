/*
 * Insets every item by half the spacing on each side, so neighbours sit a full spacing apart while
 * the outer edge gets only half.
 */
package app.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R

/**
 * Keeps the given spacing in pixels between the tiles of a grid: half of it on each side of every
 * tile.
 */
class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    /** The profile list's spacing: the small gap of the theme's dimensions. */
    constructor(context: Context?) : this(context?.resources?.getDimensionPixelSize(R.dimen.spacing_xs_1) ?: 0)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer division: spacing 9 gives 4 per side, so 8 between tiles.
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}
