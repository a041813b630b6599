/*
 * Registers one preview with the Showkase catalogue as a browser component; the lambda passed last
 * defers the preview call until the browser renders this entry.
 */
package sim.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

object SimHeaderLayoutPreview {
    /**
     * Built once at class load; the id in the first argument repeats the second and third
     * arguments' names.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimHeaderLayoutPreview_null_ElraliaSim_ElraliaSimHeaderLayout_0_null", "ElraliaSim", "ElraliaSimHeaderLayout", "", { de.elralia.android.ui.fragment.profile.sim.ElraliaSimHeaderLayoutPreview() })

    // Same instance on every call.
    fun getPreview(): ShowkaseBrowserComponent = preview
}
