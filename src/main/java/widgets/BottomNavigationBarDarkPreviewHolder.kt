/*
 * Every getPreview call returns the same component. Its lambda calls showBottomNavigationBarDark
 * only when the entry is drawn, and its first string is the entry's key.
 */
package widgets

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview showBottomNavigationBarDark, built once at class load.
 */
object BottomNavigationBarDarkPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_showBottomNavigationBarDark_null_Default Group_showBottomNavigationBarDark_0_null", "Default Group", "showBottomNavigationBarDark", "", { de.elralia.android.ui.common.composables.showBottomNavigationBarDark() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
