/*
 * Offers one reusable Showkase component for the OrderSimRepEsimPostSimInfoLayout preview.
 */
package catalog

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepEsimPostSimInfoLayoutPreview, built once at class load.
 */
object OrderSimRepEsimPostSimInfoLayoutPreviewHolder {
    /**
     * Filed under OrderSimRepCard with the layout's name; the stored lambda, not this initializer,
     * calls the preview composable when Showkase displays the entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.esim_OrderSimRepEsimPostSimInfoLayoutPreview_null_OrderSimRepCard_OrderSimRepEsimPostSimInfoLayout_0_null", "OrderSimRepCard", "OrderSimRepEsimPostSimInfoLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.esim.OrderSimRepEsimPostSimInfoLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
