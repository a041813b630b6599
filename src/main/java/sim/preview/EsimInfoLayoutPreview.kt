/*
 * Keeps one Showkase browser component for the catalogue to list; the preview composable it wraps
 * runs only when the browser calls the lambda passed as its last argument.
 */
package sim.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

object EsimInfoLayoutPreview {
    /**
     * Built once at class load. The id in the first argument repeats the names in the second and
     * third arguments.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaEsimInfoLayoutPreview_null_ElraliaSim_ElraliaEsimInfoLayout_0_null", "ElraliaSim", "ElraliaEsimInfoLayout", "", { de.elralia.android.ui.fragment.profile.sim.ElraliaEsimInfoLayoutPreview() })

    // Every call returns the same shared instance.
    fun getPreview(): ShowkaseBrowserComponent = preview
}
