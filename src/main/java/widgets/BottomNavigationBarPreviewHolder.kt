/*
 * getPreview always returns the one component built here. Its lambda draws showBottomNavigationBar
 * when the entry is rendered; only the strings and the function differ from the dark holder.
 */
package widgets

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview showBottomNavigationBar, built once at class load.
 */
object BottomNavigationBarPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.common.composables_showBottomNavigationBar_null_Default Group_showBottomNavigationBar_0_null", "Default Group", "showBottomNavigationBar", "", { de.elralia.android.ui.common.composables.showBottomNavigationBar() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
