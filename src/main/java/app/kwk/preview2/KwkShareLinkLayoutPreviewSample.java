package app.kwk.preview2;

import component.ComponentEntry;
import de.elralia.android.ui.fragment.dashboard.status.kwk.ComposableSingletons$KWKShareLinkLayoutPreviewKWKKWKShareLinkLayoutKt;

/**
 * The id segment KWKShareLinkLayoutPreview differs from the display name KWKShareLinkLayout, so
 * keep the id, the name and the lambda import in step.
 */
public abstract class KwkShareLinkLayoutPreviewSample {
    // 1952 is the default-argument mask for the trailing optional parameters
    public static final ComponentEntry previewData = new ComponentEntry("de.elralia.android.ui.fragment.dashboard.status.kwk_KWKShareLinkLayoutPreview_null_KWK_KWKShareLinkLayout_0_null", "KWK", "KWKShareLinkLayout", "", ComposableSingletons$KWKShareLinkLayoutPreviewKWKKWKShareLinkLayoutKt.INSTANCE.getComposableLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Returns the shared instance built at class load.
     */
    public static final ComponentEntry getPreviewData() {
        return previewData;
    }
}
