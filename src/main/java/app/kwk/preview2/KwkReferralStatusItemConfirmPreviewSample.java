package app.kwk.preview2;

import component.ComponentEntry;
import de.elralia.android.ui.fragment.dashboard.status.kwk.ComposableSingletons$ReferralStatusItemConfirmPreviewKWKKWKReferralStatusItemConfirmKt;

/**
 * The id's preview segment ReferralStatusItemConfirmPreview lacks the KWK prefix, while its
 * component segment and the display name keep it.
 */
public abstract class KwkReferralStatusItemConfirmPreviewSample {
    // 1952 is the default-argument mask for the trailing optional parameters
    public static final ComponentEntry previewData = new ComponentEntry("de.elralia.android.ui.fragment.dashboard.status.kwk_ReferralStatusItemConfirmPreview_null_KWK_KWKReferralStatusItemConfirm_0_null", "KWK", "KWKReferralStatusItemConfirm", "", ComposableSingletons$ReferralStatusItemConfirmPreviewKWKKWKReferralStatusItemConfirmKt.INSTANCE.getComposableLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Returns the shared instance built at class load.
     */
    public static final ComponentEntry getPreviewData() {
        return previewData;
    }
}
