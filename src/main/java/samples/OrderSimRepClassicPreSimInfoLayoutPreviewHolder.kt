/*
 * Holds one Showkase browser component that lists a preview under the OrderSimRepCard group; the
 * lambda only calls the preview composable, so nothing is drawn before the browser invokes it.
 */
package samples

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepClassicPreSimInfoLayoutPreview, built once at class load.
 */
object OrderSimRepClassicPreSimInfoLayoutPreviewHolder {
    /**
     * The id in the first argument joins the preview's package, its function name, the group and
     * the component name, so it changes whenever any of those are renamed.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.classic_OrderSimRepClassicPreSimInfoLayoutPreview_null_OrderSimRepCard_OrderSimRepClassicPreSimInfoLayout_0_null", "OrderSimRepCard", "OrderSimRepClassicPreSimInfoLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.classic.OrderSimRepClassicPreSimInfoLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
