/*
 * Exposes a single Showkase browser component in the OrderSimRepCard group through getPreview; the
 * preview composable runs only when the browser calls the lambda in the last argument.
 */
package samples

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepMultipleTypesHeaderLayoutPreview, built once at class load.
 */
object OrderSimRepMultipleTypesHeaderLayoutPreviewHolder {
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace_OrderSimRepMultipleTypesHeaderLayoutPreview_null_OrderSimRepCard_OrderSimRepMultipleTypesHeaderLayout_0_null", "OrderSimRepCard", "OrderSimRepMultipleTypesHeaderLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.OrderSimRepMultipleTypesHeaderLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
