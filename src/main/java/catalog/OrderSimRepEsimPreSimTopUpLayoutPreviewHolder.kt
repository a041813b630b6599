/*
 * Keeps one Showkase component for the OrderSimRepEsimPreSimTopUpLayout preview.
 */
package catalog

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepEsimPreSimTopUpLayoutPreview, built once at class load.
 */
object OrderSimRepEsimPreSimTopUpLayoutPreviewHolder {
    /**
     * Grouped under OrderSimRepCard with the layout's name; the lambda wrapping the preview
     * composable is stored here and run by Showkase when the entry is shown.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.esim_OrderSimRepEsimPreSimTopUpLayoutPreview_null_OrderSimRepCard_OrderSimRepEsimPreSimTopUpLayout_0_null", "OrderSimRepCard", "OrderSimRepEsimPreSimTopUpLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.esim.OrderSimRepEsimPreSimTopUpLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
