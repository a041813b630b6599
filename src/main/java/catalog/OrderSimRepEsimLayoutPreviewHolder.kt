/*
 * Holds the one Showkase entry for the OrderSimRepEsimLayout preview.
 */
package catalog

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepEsimLayoutPreview, built once at class load.
 */
object OrderSimRepEsimLayoutPreviewHolder {
    /**
     * Group OrderSimRepCard, name OrderSimRepEsimLayout; the lambda is kept and called later by
     * Showkase, so building the object does no drawing.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.esim_OrderSimRepEsimLayoutPreview_null_OrderSimRepCard_OrderSimRepEsimLayout_0_null", "OrderSimRepCard", "OrderSimRepEsimLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.esim.OrderSimRepEsimLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
