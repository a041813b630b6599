package app.kwk.preview2;

import component.ComponentEntry;
import de.elralia.android.ui.fragment.dashboard.status.kwk.ComposableSingletons$KWKInfoLayoutPreviewKWKKWKInfoLayoutPreviewKt;

/**
 * The id embeds the preview name KWKInfoLayoutPreview, which here matches the display name.
 */
public abstract class KwkInfoLayoutPreviewSample {
    // 1952 is the default-argument mask for the trailing optional parameters
    public static final ComponentEntry previewData = new ComponentEntry("de.elralia.android.ui.fragment.dashboard.status.kwk_KWKInfoLayoutPreview_null_KWK_KWKInfoLayoutPreview_0_null", "KWK", "KWKInfoLayoutPreview", "", ComposableSingletons$KWKInfoLayoutPreviewKWKKWKInfoLayoutPreviewKt.INSTANCE.getComposableLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Returns the shared instance built at class load, not a copy.
     */
    public static final ComponentEntry getPreviewData() {
        return previewData;
    }
}
