/*
 * Registers one component in the Showkase browser under the group OrderSimRepCard, whose content
 * lambda calls the post-SIM info layout preview.
 */
package samples

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepClassicPostSimInfoLayoutPreview, built once at class load.
 */
object OrderSimRepClassicPostSimInfoLayoutPreviewHolder {
    /**
     * Storing the lambda does not call the preview; the browser calls it when it renders the
     * entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.classic_OrderSimRepClassicPostSimInfoLayoutPreview_null_OrderSimRepCard_OrderSimRepClassicPostSimInfoLayout_0_null", "OrderSimRepCard", "OrderSimRepClassicPostSimInfoLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.classic.OrderSimRepClassicPostSimInfoLayoutPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
