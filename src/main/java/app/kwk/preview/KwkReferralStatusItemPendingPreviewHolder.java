package app.kwk.preview;

import de.elralia.android.ui.fragment.dashboard.status.kwk.history.ComposableSingletons$ReferralStatusItemPendingPreviewKWKKWKReferralStatusItemPendingKt;

import preview.PreviewDescriptor;

/**
 * Preview entry for the pending referral status item, created once at class initialisation and
 * shared.
 */
public abstract class KwkReferralStatusItemPendingPreviewHolder {
    public static final PreviewDescriptor preview = new PreviewDescriptor("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralStatusItemPendingPreview_null_KWK_KWKReferralStatusItemPending_0_null", "KWK", "KWKReferralStatusItemPending", "", ComposableSingletons$ReferralStatusItemPendingPreviewKWKKWKReferralStatusItemPendingKt.INSTANCE.getPendingPreviewLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Always hands back the single instance held in the static field.
     */
    public static final PreviewDescriptor getPreview() {
        return preview;
    }
}
