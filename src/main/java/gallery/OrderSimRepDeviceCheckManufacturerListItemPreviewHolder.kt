/*
 * Registers one device-check component in the Showkase browser under the group OrderSimRepCard,
 * whose content lambda calls the manufacturer list item preview.
 */
package gallery

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepDeviceCheckManufacturerListItemPreview, built once at class load.
 */
object OrderSimRepDeviceCheckManufacturerListItemPreviewHolder {
    /**
     * The arguments are the key, the group, the component name, an empty description and the
     * content lambda, which runs only on rendering.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck_OrderSimRepDeviceCheckManufacturerListItemPreview_null_OrderSimRepCard_OrderSimRepDeviceCheckManufacturerListItem_0_null", "OrderSimRepCard", "OrderSimRepDeviceCheckManufacturerListItem", "", { de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.OrderSimRepDeviceCheckManufacturerListItemPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
