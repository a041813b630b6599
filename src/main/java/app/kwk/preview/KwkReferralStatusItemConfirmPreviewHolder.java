package app.kwk.preview;

import de.elralia.android.ui.fragment.dashboard.status.kwk.history.ComposableSingletons$ReferralStatusItemConfirmPreviewKWKKWKReferralStatusItemConfirmKt;

import preview.PreviewDescriptor;

/**
 * Preview entry for the confirmed referral status item, created once at class initialisation and
 * shared.
 */
public abstract class KwkReferralStatusItemConfirmPreviewHolder {
    public static final PreviewDescriptor preview = new PreviewDescriptor("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralStatusItemConfirmPreview_null_KWK_KWKReferralStatusItemConfirm_0_null", "KWK", "KWKReferralStatusItemConfirm", "", ComposableSingletons$ReferralStatusItemConfirmPreviewKWKKWKReferralStatusItemConfirmKt.INSTANCE.getConfirmPreviewLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Always hands back the single instance held in the static field.
     */
    public static final PreviewDescriptor getPreview() {
        return preview;
    }
}
