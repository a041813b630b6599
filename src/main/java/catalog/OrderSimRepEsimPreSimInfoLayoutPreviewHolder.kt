/*
 * Offers one reusable Showkase component for the OrderSimRepEsimPreSimInfoLayout preview.
 */
package catalog

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepEsimPreSimInfoLayoutPreview, built once at class load.
 */
object OrderSimRepEsimPreSimInfoLayoutPreviewHolder {
    /**
     * Sits in group OrderSimRepCard under the layout's name; building it only stores the lambda,
     * which Showkase invokes to draw the preview composable.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.esim_OrderSimRepEsimPreSimInfoLayoutPreview_null_OrderSimRepCard_OrderSimRepEsimPreSimInfoLayout_0_null", "OrderSimRepCard", "OrderSimRepEsimPreSimInfoLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.esim.OrderSimRepEsimPreSimInfoLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
