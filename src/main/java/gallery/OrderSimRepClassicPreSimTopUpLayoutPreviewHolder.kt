/*
 * Registers one component in the Showkase browser under the group OrderSimRepCard, whose content
 * lambda calls the pre-SIM top-up layout preview.
 */
package gallery

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepClassicPreSimTopUpLayoutPreview, built once at class load.
 */
object OrderSimRepClassicPreSimTopUpLayoutPreviewHolder {
    /**
     * The lambda is stored, not called; the preview composable runs only when the browser renders
     * the entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.classic_OrderSimRepClassicPreSimTopUpLayoutPreview_null_OrderSimRepCard_OrderSimRepClassicPreSimTopUpLayout_0_null", "OrderSimRepCard", "OrderSimRepClassicPreSimTopUpLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.classic.OrderSimRepClassicPreSimTopUpLayoutPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
