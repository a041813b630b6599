/*
 * Registers one component in the Showkase browser under the group OrderSimRepCard, whose content
 * lambda calls the device search view preview of the device check.
 */
package gallery

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepDeviceCheckDeviceSearchViewPreview, built once at class load.
 */
object OrderSimRepDeviceCheckDeviceSearchViewPreviewHolder {
    /**
     * Only the stored lambda calls the preview, and only when the browser renders it.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck_OrderSimRepDeviceCheckDeviceSearchViewPreview_null_OrderSimRepCard_OrderSimRepDeviceCheckDeviceSearchView_0_null", "OrderSimRepCard", "OrderSimRepDeviceCheckDeviceSearchView", "", { de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.OrderSimRepDeviceCheckDeviceSearchViewPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
