/*
 * Registers one device-check component in the Showkase browser under the group OrderSimRepCard,
 * whose content lambda calls the manufacturer search view preview.
 */
package gallery

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepDeviceCheckManufacturerSearchViewPreview, built once at class load.
 */
object OrderSimRepDeviceCheckManufacturerSearchViewPreviewHolder {
    /**
     * The arguments are the key, the group, the component name, an empty description and the
     * content lambda, which runs only on rendering.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck_OrderSimRepDeviceCheckManufacturerSearchViewPreview_null_OrderSimRepCard_OrderSimRepDeviceCheckManufacturerSearchView_0_null", "OrderSimRepCard", "OrderSimRepDeviceCheckManufacturerSearchView", "", { de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.OrderSimRepDeviceCheckManufacturerSearchViewPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
