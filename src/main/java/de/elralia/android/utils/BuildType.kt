/*
 * Lists four build variants, each with a numeric value from 0 to 3 and a label string.
 */
package de.elralia.android.utils

enum class BuildType(val value: Int, val label: String) {
    DEBUG(0, "debug"),
    DEBUG_RELEASE(1, "debugRelease"),
    DEBUG_RELEASE_TESTING(2, "debugReleaseTesting"),
    RELEASE(3, "release")
}
