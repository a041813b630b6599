package app.kwk.preview2;

import component.ComponentEntry;
import de.elralia.android.ui.fragment.dashboard.status.kwk.ComposableSingletons$ReferralStatusItemPendingPreviewKWKKWKReferralStatusItemPendingKt;

/**
 * The id's preview segment ReferralStatusItemPendingPreview lacks the KWK prefix, while its
 * component segment and the display name keep it.
 */
public abstract class KwkReferralStatusItemPendingPreviewSample {
    // 1952 is the default-argument mask for the trailing optional parameters
    public static final ComponentEntry previewData = new ComponentEntry("de.elralia.android.ui.fragment.dashboard.status.kwk_ReferralStatusItemPendingPreview_null_KWK_KWKReferralStatusItemPending_0_null", "KWK", "KWKReferralStatusItemPending", "", ComposableSingletons$ReferralStatusItemPendingPreviewKWKKWKReferralStatusItemPendingKt.INSTANCE.getComposableLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Returns the shared instance built at class load.
     */
    public static final ComponentEntry getPreviewData() {
        return previewData;
    }
}
