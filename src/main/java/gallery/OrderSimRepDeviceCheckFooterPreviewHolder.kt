/*
 * Registers one device-check component in the Showkase browser under the group OrderSimRepCard,
 * whose content lambda calls the footer preview.
 */
package gallery

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepDeviceCheckFooterPreview, built once at class load.
 */
object OrderSimRepDeviceCheckFooterPreviewHolder {
    /**
     * Storing the lambda does not call the preview; rendering the entry does.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck_OrderSimRepDeviceCheckFooterPreview_null_OrderSimRepCard_OrderSimRepDeviceCheckFooter_0_null", "OrderSimRepCard", "OrderSimRepDeviceCheckFooter", "", { de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.OrderSimRepDeviceCheckFooterPreview() })

    /**
     * Returns the same entry on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
