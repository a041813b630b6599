package app.kwk.preview2;

import component.ComponentEntry;
import de.elralia.android.ui.fragment.dashboard.status.kwk.ComposableSingletons$ReferralStatusItemFreePreviewKWKKWKReferralStatusItemFreeKt;

/**
 * The id's preview segment ReferralStatusItemFreePreview lacks the KWK prefix, while its component
 * segment and the display name keep it.
 */
public abstract class KwkReferralStatusItemFreePreviewSample {
    // 1952 is the default-argument mask for the trailing optional parameters
    public static final ComponentEntry previewData = new ComponentEntry("de.elralia.android.ui.fragment.dashboard.status.kwk_ReferralStatusItemFreePreview_null_KWK_KWKReferralStatusItemFree_0_null", "KWK", "KWKReferralStatusItemFree", "", ComposableSingletons$ReferralStatusItemFreePreviewKWKKWKReferralStatusItemFreeKt.INSTANCE.getComposableLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Returns the shared instance built at class load.
     */
    public static final ComponentEntry getPreviewData() {
        return previewData;
    }
}
