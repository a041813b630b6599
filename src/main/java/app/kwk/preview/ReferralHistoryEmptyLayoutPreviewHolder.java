package app.kwk.preview;

import de.elralia.android.ui.fragment.dashboard.status.kwk.history.ComposableSingletons$ReferralHistoryEmptyLayoutPreviewKWKReferralHistoryEmptyLayoutKt;

import preview.PreviewDescriptor;

/**
 * Preview entry for the empty referral history layout, built once when the class is initialised
 * and shared by every caller.
 */
public abstract class ReferralHistoryEmptyLayoutPreviewHolder {
    public static final PreviewDescriptor preview = new PreviewDescriptor("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralHistoryEmptyLayoutPreview_null_KWK_ReferralHistoryEmptyLayout_0_null", "KWK", "ReferralHistoryEmptyLayout", "", ComposableSingletons$ReferralHistoryEmptyLayoutPreviewKWKReferralHistoryEmptyLayoutKt.INSTANCE.getEmptyLayoutPreviewLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Returns the same descriptor instance on every call.
     */
    public static final PreviewDescriptor getPreview() {
        return preview;
    }
}
