/*
 * Gives fragments a shared toolbar setup. onViewCreated caches the app_bar view and onDestroyView
 * drops it, so every toolbar method does nothing before the view exists or after it is gone.
 * setupToolbar therefore only has an effect after onViewCreated. Scroll listeners feed the current
 * scroll offset to updateScrollShadow, and onHiddenChanged passes hide and show events to one
 * optional listener.
 */
package de.elralia.android.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.ui.view.BaseAppBar

/**
 * Base of the fragments that bring their own toolbar: the BaseAppBar with the id app_bar in their
 * layout. setupToolbar makes its toolbar the activity's action bar, so the menus the fragments
 * register (from the menu resource toolbarMode) appear in it, and the bar is lifted while the
 * content is scrolled away from the top.
 */
abstract class ToolbarFragment : Fragment() {

    /** The menu resource of the toolbar; -1 for none. */
    var toolbarMode: Int = -1

    /**
     * Null outside the view's lifetime, and also when the layout has no view with the id app_bar.
     */
    private var appBar: BaseAppBar? = null

    /** Told true when the fragment is hidden and false when it is shown again. */
    private var visibilityListener: ((Boolean) -> Unit)? = null

    fun setVisibilityListener(listener: ((Boolean) -> Unit)?) {
        visibilityListener = listener
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visibilityListener?.invoke(hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appBar = view.findViewById(R.id.app_bar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        appBar = null
    }

    /**
     * type 0 shows no navigation button, 1 the back arrow and 2 a close cross; both go back.
     */
    fun setupToolbar(type: Int, title: String?) {
        val activity = activity as? AppCompatActivity ?: return
        val toolbar = appBar?.toolbar ?: return
        // The toolbar is made the action bar before the title and home button are set, because
        // supportActionBar only wraps it after this call.
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.apply {
            this.title = title ?: ""
            setDisplayHomeAsUpEnabled(type != 0)
            // Type 1 keeps the default up arrow, and any other non-zero value except 2, such as 3,
            // shows the arrow too.
            if (type == 2) setHomeAsUpIndicator(R.drawable.ic_close)
        }
        toolbar.setNavigationOnClickListener { activity.onBackPressedDispatcher.onBackPressed() }
        // Rebuilds the options menu so that it is created on the new action bar.
        activity.invalidateOptionsMenu()
    }

    fun setToolbarVisibility(visible: Boolean) {
        appBar?.setToolbarVisibility(visible)
    }

    /** The bar casts a shadow once the content is scrolled away from the top. */
    fun updateScrollShadow(scrollY: Int) {
        // For example, scrollY 0 gives elevation 0, while any positive offset, even 1, gives the
        // full toolbar_scroll_elevation; there is no gradual ramp.
        appBar?.elevation = if (scrollY > 0) resources.getDimension(R.dimen.toolbar_scroll_elevation) else 0f
    }

    /** Follows the scrolling of a RecyclerView or NestedScrollView with updateScrollShadow. */
    fun attachScrollListener(view: View) {
        when (view) {
            is RecyclerView -> view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The absolute offset is used instead of dy, so the shadow matches the list's
                    // real position after many small scrolls.
                    updateScrollShadow(recyclerView.computeVerticalScrollOffset())
                }
            })
            is NestedScrollView -> view.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ -> updateScrollShadow(scrollY) }
            )
        }
    }
}
