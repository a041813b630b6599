/*
 * Registers one component in the Showkase browser under the group OrderSimRepCard, whose content
 * lambda calls the layout preview.
 */
package samples

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepClassicLayoutPreview, built once at class load.
 */
object OrderSimRepClassicLayoutPreviewHolder {
    /**
     * Storing the lambda does not call the preview; rendering the entry does.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.classic_OrderSimRepClassicLayoutPreview_null_OrderSimRepCard_OrderSimRepClassicLayout_0_null", "OrderSimRepCard", "OrderSimRepClassicLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.classic.OrderSimRepClassicLayoutPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
