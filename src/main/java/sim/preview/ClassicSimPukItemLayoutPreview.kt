/*
 * Supplies the Showkase catalogue with one browser component; the lambda in its last argument
 * calls the preview composable, so nothing is drawn until the browser invokes it, and getPreview
 * hands out that component.
 */
package sim.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

object ClassicSimPukItemLayoutPreview {
    /**
     * Created once when the class loads. Its first-argument id embeds the group and composable
     * names passed as the second and third arguments, so keep them in step.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimClassicSimPukItemLayoutPreview_null_ElraliaSim_ElraliaSimClassicSimPukItemLayout_0_null", "ElraliaSim", "ElraliaSimClassicSimPukItemLayout", "", { de.elralia.android.ui.fragment.profile.sim.ElraliaSimClassicSimPukItemLayoutPreview() })

    // Returns the one shared instance.
    fun getPreview(): ShowkaseBrowserComponent = preview
}
