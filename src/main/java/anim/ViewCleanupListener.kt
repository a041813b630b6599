/*
 * Detaches the view from its parent when its animation ends or is cancelled; a cancel is followed
 * by an end callback, which then finds no parent and does nothing.
 */
package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Removes a view that only lives for its animation (the scratch card's sparks) from its parent
 * once the animation ends or is cancelled.
 */
class ViewCleanupListener(private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    override fun onAnimationCancel(animation: Animator) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
