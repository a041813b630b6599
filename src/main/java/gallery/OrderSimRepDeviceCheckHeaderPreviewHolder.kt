/*
 * Registers one device-check component in the Showkase browser under the group OrderSimRepCard,
 * whose content lambda calls the header preview.
 */
package gallery

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepDeviceCheckHeaderPreview, built once at class load.
 */
object OrderSimRepDeviceCheckHeaderPreviewHolder {
    /**
     * Storing the lambda does not call the preview; rendering the entry does.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck_OrderSimRepDeviceCheckHeaderPreview_null_OrderSimRepCard_OrderSimRepDeviceCheckHeader_0_null", "OrderSimRepCard", "OrderSimRepDeviceCheckHeader", "", { de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.OrderSimRepDeviceCheckHeaderPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
