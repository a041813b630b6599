/*
 * Wraps an AppBarLayout around an inflated layout holding a toolbar and a title line, and drives
 * that title from the StatusMessages subject. The first init block inflates the layout before the
 * property initializers look up the child views. The second init block then reads styled
 * attributes and theme metrics into those views and fields. Outside edit mode, the title follows
 * each emitted message from attach to detach.
 */
package de.elralia.android.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.material.appbar.AppBarLayout
import de.elralia.android.R
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.StatusMessages
import rx.Subscription

@StabilityInferred(parameters = 0)
class BaseAppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppBarLayout(context, attrs, defStyleAttr) {

    /**
     * This block must stay above the properties below. Kotlin runs init blocks and initializers in
     * declaration order, so moving it down would make the findViewById lookups search an empty
     * view group.
     */
    init {
        View.inflate(context, 2131558437, this)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    val containerView: View = findViewById(R.id.container)
    @Suppress("MemberVisibilityCanBePrivate")
    val contentLayout: ViewGroup = findViewById(2131361906)
    private val title: TextView = findViewById(R.id.title_text)
    /**
     * Snapshot of the title's padding as inflated, in left, top, right, bottom order, taken once
     * at construction.
     */
    @Suppress("PropertyName")
    protected val titlePadding: IntArray = intArrayOf(title.paddingLeft,
            title.paddingTop, title.paddingRight, title.paddingBottom)
    @Suppress("MemberVisibilityCanBePrivate")
    val toolbar: Toolbar = findViewById(R.id.toolbar)

    protected var actionBarHeight = 0
    protected var statusBarHeight = 0

    private var titleSubscription: Subscription? = null

    @Suppress("MemberVisibilityCanBePrivate")
    var spacer: View? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Each message replaces the title text. A null or empty message hides the title with
            // GONE so it takes no space, and any other message shows it again.
            titleSubscription = StatusMessages.subject.subscribe { message ->
                title.text = message
                title.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // Dropping the subscription stops the subject from updating a detached view; the next
            // attach opens a new one.
            titleSubscription?.unsubscribe()
        }
    }

    init {
        // Attribute index 0 of the BaseAppBar styleable acts as a flag: true hides the toolbar,
        // and false leaves it as inflated.
        context.obtainStyledAttributes(attrs, R.styleable.BaseAppBar, 0, 0).apply {
            // set toolbar visibility from styled attributes
            if (getBoolean(0, false)) {
                toolbar.visibility = View.GONE
            }

            // save the action bar height
            val tv = TypedValue()
            // actionBarHeight stays 0 when the theme does not resolve actionBarSize. Otherwise the
            // complex dimension is converted to whole pixels.
            if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this@BaseAppBar.resources.displayMetrics)
            }

            // get the navigation bar height
            statusBarHeight = DisplayHelper.getNavigationBarHeight(context)
            // recycle comes last, after every read from the typed array.
            recycle()
        }
    }

    fun hideToolbar() {
        toolbar.visibility = View.GONE
    }

    fun setSpacerBackground(res: Int) {
        // Does nothing while spacer is null, which it is until a caller assigns it.
        spacer?.setBackgroundResource(res)
    }

    fun setToolbarVisibility(visible: Boolean) {
        toolbar.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
