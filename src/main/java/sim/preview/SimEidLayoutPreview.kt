/*
 * One Showkase browser component that the catalogue fetches through getPreview; its closing lambda
 * calls the preview composable whenever the browser draws the entry.
 */
package sim.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

object SimEidLayoutPreview {
    /**
     * Built once at class load; the id in the first argument repeats the second and third
     * arguments' names.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimEidLayoutPreview_null_ElraliaSim_ElraliaSimEidLayout_0_null", "ElraliaSim", "ElraliaSimEidLayout", "", { de.elralia.android.ui.fragment.profile.sim.ElraliaSimEidLayoutPreview() })

    // Same instance on every call.
    fun getPreview(): ShowkaseBrowserComponent = preview
}
