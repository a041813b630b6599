/*
 * Registers one component in the Showkase browser under the group OrderSimRepCard, whose content
 * lambda calls the footer layout preview.
 */
package samples

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepClassicFooterLayoutPreview, built once at class load.
 */
object OrderSimRepClassicFooterLayoutPreviewHolder {
    /**
     * Storing the lambda does not call the preview; rendering the entry does.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.classic_OrderSimRepClassicFooterLayoutPreview_null_OrderSimRepCard_OrderSimRepClassicFooterLayout_0_null", "OrderSimRepCard", "OrderSimRepClassicFooterLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.classic.OrderSimRepClassicFooterLayoutPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
