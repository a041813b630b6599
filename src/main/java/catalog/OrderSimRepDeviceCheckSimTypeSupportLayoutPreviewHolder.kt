/*
 * Provides one Showkase browser component for the OrderSimRepDeviceCheckSimTypeSupportLayout
 * preview, created on first access to the object.
 */
package catalog

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepDeviceCheckSimTypeSupportLayoutPreview, built once at class load.
 */
object OrderSimRepDeviceCheckSimTypeSupportLayoutPreviewHolder {
    /**
     * Listed in group OrderSimRepCard under the layout's name rather than the preview function's;
     * the lambda defers calling the preview until Showkase renders the entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck_OrderSimRepDeviceCheckSimTypeSupportLayoutPreview_null_OrderSimRepCard_OrderSimRepDeviceCheckSimTypeSupportLayout_0_null", "OrderSimRepCard", "OrderSimRepDeviceCheckSimTypeSupportLayout", "", { de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck.OrderSimRepDeviceCheckSimTypeSupportLayoutPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
