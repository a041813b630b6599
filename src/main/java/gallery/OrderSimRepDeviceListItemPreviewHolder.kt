/*
 * Registers one device-check component in the Showkase browser under the group OrderSimRepCard,
 * whose content lambda calls the device list item preview.
 */
package gallery

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepDeviceListItemPreview, built once at class load.
 */
object OrderSimRepDeviceListItemPreviewHolder {
    /**
     * The browser lists this entry as OrderSimRepDeviceCheckDeviceListItem, not under the preview
     * function's name.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck_OrderSimRepDeviceListItemPreview_null_OrderSimRepCard_OrderSimRepDeviceCheckDeviceListItem_0_null", "OrderSimRepCard", "OrderSimRepDeviceCheckDeviceListItem", "", { de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.OrderSimRepDeviceListItemPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
