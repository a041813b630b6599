/*
 * Keeps one Showkase entry under group "KWK" whose stored lambda renders
 * ReferralHistoryEmptyLayoutPreview from the history package; the lambda runs only when the
 * browser calls it.
 */
package app.kwk.preview

import com.airbnb.android.showkase.models.ShowkaseBrowserComponent

/**
 * Preview entry for the empty referral history layout, built once when the class is initialised
 * and shared by every caller.
 */
object ReferralHistoryEmptyLayoutPreviewHolder {
    /**
     * The key joins package, preview function, group and display name with underscores.
     */
    private val preview = ShowkaseBrowserComponent("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralHistoryEmptyLayoutPreview_null_KWK_ReferralHistoryEmptyLayout_0_null", "KWK", "ReferralHistoryEmptyLayout", "", { de.elralia.android.ui.fragment.dashboard.status.kwk.history.ReferralHistoryEmptyLayoutPreview() })

    /**
     * Returns the same descriptor instance on every call.
     */
    fun getPreview(): ShowkaseBrowserComponent = preview
}
