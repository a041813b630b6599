/*
 * Singleton wrapper that hands out one prebuilt Showkase component for the eSIM header preview.
 */
package app.sim

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Showkase entry for the preview OrderSimRepEsimHeaderPreview, built once at class load.
 */
object OrderSimRepEsimHeaderPreviewHolder {
    /**
     * Grouped under OrderSimRepCard as OrderSimRepEsimHeader; the lambda is only stored here, and
     * Showkase calls it when it draws the entry.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.service.forms.simreplace.esim_OrderSimRepEsimHeaderPreview_null_OrderSimRepCard_OrderSimRepEsimHeader_0_null", "OrderSimRepCard", "OrderSimRepEsimHeader", "", { de.elralia.android.ui.fragment.service.forms.simreplace.esim.OrderSimRepEsimHeaderPreview() })

    fun getPreview(): ShowkaseBrowserComponent = preview
}
