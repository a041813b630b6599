/*
 * Provides one catalogue component, whose group and name sit in the second and third arguments;
 * the preview composable is not called when the component is built, only through the lambda in its
 * last argument.
 */
package sim.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

object EsimInstalledInfoLayoutPreview {
    /**
     * Created once when the class loads. The first argument's id repeats the names given in the
     * second and third arguments, so change them together.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaEsimInstalledInfoLayoutPreview_null_ElraliaSim_ElraliaEsimInstalledInfoLayout_0_null", "ElraliaSim", "ElraliaEsimInstalledInfoLayout", "", { de.elralia.android.ui.fragment.profile.sim.ElraliaEsimInstalledInfoLayoutPreview() })

    // Always the same shared instance.
    fun getPreview(): ShowkaseBrowserComponent = preview
}
