/*
 * Keeps a single Showkase component for the OrderSimRepEsimEnoughBalanceLayout preview.
 */
package catalog

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepEsimEnoughBalanceLayoutPreview, built once at class load.
 */
object OrderSimRepEsimEnoughBalanceLayoutPreviewHolder {
    /**
     * Listed in group OrderSimRepCard under the layout's name; the preview composable runs only
     * when Showkase invokes the stored lambda, not when this object is built.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.esim_OrderSimRepEsimEnoughBalanceLayoutPreview_null_OrderSimRepCard_OrderSimRepEsimEnoughBalanceLayout_0_null", "OrderSimRepCard", "OrderSimRepEsimEnoughBalanceLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.esim.OrderSimRepEsimEnoughBalanceLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
