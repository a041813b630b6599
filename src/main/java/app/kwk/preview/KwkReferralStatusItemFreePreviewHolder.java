package app.kwk.preview;

import de.elralia.android.ui.fragment.dashboard.status.kwk.history.ComposableSingletons$ReferralHistoryItemFreePreviewKWKKWKReferralStatusItemFreeKt;

import preview.PreviewDescriptor;

/**
 * Preview entry for the free referral status item, created once at class initialisation.
 */
public abstract class KwkReferralStatusItemFreePreviewHolder {
    public static final PreviewDescriptor preview = new PreviewDescriptor("de.elralia.android.ui.fragment.dashboard.status.kwk.history_ReferralHistoryItemFreePreview_null_KWK_KWKReferralStatusItemFree_0_null", "KWK", "KWKReferralStatusItemFree", "", ComposableSingletons$ReferralHistoryItemFreePreviewKWKKWKReferralStatusItemFreeKt.INSTANCE.getItemFreePreviewLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Always hands back the single instance held in the static field.
     */
    public static final PreviewDescriptor getPreview() {
        return preview;
    }
}
