/*
 * Sets up a banner carousel as a two-column vertical staggered grid with spacing, plus a jump
 * button that scrolls mainView to the anchor layout's top and then hides itself. updateVisibility
 * decides whether the anchor section is shown at all. While the section is shown, updateOnScroll
 * records the scroll offset and shows the jump button only below a threshold derived from the
 * anchor's top; updateJumpButton reuses that offset. submitItems hands items to the adapter.
 */
package app.consumption.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.session.ScreenMetrics
import app.tariff.BannerCarouselAdapter
import app.util.getLocalizedString
import app.decoration.SpacingItemDecoration
import de.elralia.android.R
import de.elralia.android.model.viewmodels.BannerViewModel

/**
 * Manages the carousel section and the button that scrolls to its anchor.
 */
open class StickyHeaderPanel(contentView: View, mainView: View) {

    open var items: ArrayList<BannerViewModel?>? = null
    private var adapter: BannerCarouselAdapter? = null
    /**
     * When false, updateOnScroll returns before storing the offset, so scrollOffset keeps its last
     * value from while the section was shown.
     */
    private var shown = false
    private var scrollOffset = 0

    private var anchorLayout: LinearLayout? = null
    private var jumpContainer: ConstraintLayout? = null

    init {
        val carouselRecyclerView = contentView.findViewById<RecyclerView>(R.id.carousel_recycler_view)
        anchorLayout = contentView.findViewById(R.id.content_anchor)
        jumpContainer = contentView.findViewById(R.id.jump_to_anchor_container)
        val a = BannerCarouselAdapter()
        this.adapter = a
        carouselRecyclerView.adapter = a

        carouselRecyclerView.layoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL,
        )
        val spacing = contentView.resources.getDimensionPixelOffset(R.dimen.carousel_tile_spacing)
        carouselRecyclerView.addItemDecoration(SpacingItemDecoration(spacing))

        val info = contentView.findViewById<TextView>(R.id.dynamic_info_text)
        contentView.context?.let {
            info.text = it.getLocalizedString(R.string.jump_to_anchor)
        }

        val carouselTitle = contentView.findViewById<TextView>(R.id.carousel_title)
        contentView.context?.let {
            carouselTitle.text = it.getLocalizedString(R.string.jump_to_anchor)
        }

        jumpContainer?.setOnClickListener { scrollToAnchor(mainView,it) }
    }

    private fun scrollToAnchor(mainView: View,it: View) {
        anchorLayout?.let { scrollView ->
            mainView.scrollTo(0, scrollView.top)
        }
        jumpContainer?.visibility = View.GONE
        // Each hide path here sets both visibility and alpha, so a later show animates alpha back
        // to 1.
        jumpContainer?.animate()?.alpha(0f)
    }

    fun updateVisibility(showJumpButton: Boolean) {
        // The section shows when adapter.hasAnyTitle() is true or the caller asks for the jump
        // button. The button then uses the stored scrollOffset at once instead of waiting for a
        // scroll.
        if (adapter?.hasAnyTitle() == true || showJumpButton) {
            shown = true
            updateJumpButton()
            anchorLayout?.visibility = View.VISIBLE
        } else {
            shown = false
            anchorLayout?.visibility = View.GONE
            jumpContainer?.visibility = View.GONE
            jumpContainer?.animate()?.alpha(0f)
        }
    }

    fun updateOnScroll(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val anchorLayoutOffset = scrollY
        if (!shown) return
        scrollOffset = anchorLayoutOffset

        if (jumpContainer != null) {
            // The decision uses oldScrollY, not scrollY. With anchor top 2000 and content height
            // 800 the threshold is 2000 - 790 = 1210: oldScrollY 1210 hides the button and 1209
            // shows it.
            if (oldScrollY >= ((anchorLayout?.top ?: 0) - (ScreenMetrics.getContentHeight(v.context) - 10))) {
                jumpContainer?.visibility = View.GONE
                jumpContainer?.animate()?.alpha(0f)
            } else {
                jumpContainer?.visibility = View.VISIBLE
                jumpContainer?.animate()?.alpha(1f)
            }
        }
    }

    private fun updateJumpButton() {
        jumpContainer?.let {
            it.context?.let { _ ->
                val posY = ScreenMetrics.getContentHeight(it.context) - 10 + scrollOffset
                if (posY - (anchorLayout?.top ?: 0) > 0) {
                    it.visibility = View.GONE
                    it.animate().alpha(0f)
                } else {
                    it.visibility = View.VISIBLE
                    it.animate().alpha(1f)
                }
            }
        }
    }

    fun submitItems() {
        val collection = items
        // Null or empty items are not submitted, so the adapter keeps its previous tiles.
        if (collection != null && collection.isNotEmpty()) {
            adapter?.setTiles(collection)
        }
    }
}
