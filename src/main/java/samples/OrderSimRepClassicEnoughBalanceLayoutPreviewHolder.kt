/*
 * Registers one component in the Showkase browser under the group OrderSimRepCard, whose content
 * lambda calls the enough-balance layout preview.
 */
package samples

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepClassicEnoughBalanceLayoutPreview, built once at class load.
 */
object OrderSimRepClassicEnoughBalanceLayoutPreviewHolder {
    /**
     * The arguments are the key, the group, the component name, an empty description and the
     * content lambda, which runs only on rendering.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.classic_OrderSimRepClassicEnoughBalanceLayoutPreview_null_OrderSimRepCard_OrderSimRepClassicEnoughBalanceLayout_0_null", "OrderSimRepCard", "OrderSimRepClassicEnoughBalanceLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.classic.OrderSimRepClassicEnoughBalanceLayoutPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
