/*
 * Pairs the resumed flag with the visibility flag that the tracker watches.
 */
package de.elralia.android.tracker

data class ResumeState(
    val resumed: Boolean = false,
    val visible: Boolean = true,
) {
    override fun toString(): String = "OnResume(onResume=$resumed, isVisible=$visible)"
}
