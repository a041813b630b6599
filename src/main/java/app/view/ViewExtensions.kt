/*
 * Inflates a layout with the inflater from this group's context; with attachToRoot true, the
 * returned view is this group.
 */
package app.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Uses this group for layout params; attachToRoot also adds the view to it.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
