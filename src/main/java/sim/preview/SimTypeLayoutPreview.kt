/*
 * Holds the catalogue's browser component for one preview composable, which is only called when
 * the browser invokes the lambda given as the component's last argument.
 */
package sim.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

object SimTypeLayoutPreview {
    /**
     * Built once at class load; the id in the first argument repeats the second and third
     * arguments' names.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimTypeLayoutPreview_null_ElraliaSim_ElraliaSimTypeLayout_0_null", "ElraliaSim", "ElraliaSimTypeLayout", "", { de.elralia.android.ui.fragment.profile.sim.ElraliaSimTypeLayoutPreview() })

    // Same instance on every call.
    fun getPreview(): ShowkaseBrowserComponent = preview
}
