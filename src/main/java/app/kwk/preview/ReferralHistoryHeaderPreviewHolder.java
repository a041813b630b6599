package app.kwk.preview;

import de.elralia.android.ui.fragment.dashboard.status.kwk.history.ComposableSingletons$ReferralHistoryHeaderFreePreviewKWKReferralHistoryHeaderKt;

import preview.PreviewDescriptor;

/**
 * Preview entry for the referral history header, created once at class initialisation.
 */
public abstract class ReferralHistoryHeaderPreviewHolder {
    public static final PreviewDescriptor preview = new PreviewDescriptor("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralHistoryHeaderFreePreview_null_KWK_ReferralHistoryHeader_0_null", "KWK", "ReferralHistoryHeader", "", ComposableSingletons$ReferralHistoryHeaderFreePreviewKWKReferralHistoryHeaderKt.INSTANCE.getHeaderFreePreviewLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Always hands back the single instance held in the static field.
     */
    public static final PreviewDescriptor getPreview() {
        return preview;
    }
}
