/*
 * Wraps a single preview composable in a Showkase browser component; building it only stores the
 * lambda, and the catalogue draws the preview when it calls that lambda.
 */
package sim.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

object EsimPukItemLayoutPreview {
    /**
     * Created once at class load. The first-argument id contains the names given in the second and
     * third arguments.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimEsimPukItemLayoutPreview_null_ElraliaSim_ElraliaSimEsimPukItemLayout_0_null", "ElraliaSim", "ElraliaSimEsimPukItemLayout", "", { de.elralia.android.ui.fragment.profile.sim.ElraliaSimEsimPukItemLayoutPreview() })

    // Returns the one shared instance.
    fun getPreview(): ShowkaseBrowserComponent = preview
}
