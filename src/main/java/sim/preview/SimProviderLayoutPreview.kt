/*
 * Exposes a single Showkase browser component for one layout preview; the catalogue reads it
 * through getPreview and invokes its last-argument lambda to draw the preview.
 */
package sim.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

object SimProviderLayoutPreview {
    /**
     * Created once at class load. The first-argument id contains the names given in the second and
     * third arguments.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimProviderLayoutPreview_null_ElraliaSim_ElraliaSimProviderLayout_0_null", "ElraliaSim", "ElraliaSimProviderLayout", "", { de.elralia.android.ui.fragment.profile.sim.ElraliaSimProviderLayoutPreview() })

    // Returns the one shared instance.
    fun getPreview(): ShowkaseBrowserComponent = preview
}
