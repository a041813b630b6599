package app.kwk.preview2;

import component.ComponentEntry;
import de.elralia.android.ui.fragment.dashboard.status.kwk.ComposableSingletons$KWKHistoryInfoLayoutPreviewKWKKWKHistoryInfoLayoutPreviewKt;

/**
 * Holder of one "KWK" preview entry with only static members; being abstract, it is never
 * instantiated and is read through the class.
 */
public abstract class KwkHistoryInfoLayoutPreviewSample {
    // 1952 is the default-argument mask for the trailing optional parameters
    public static final ComponentEntry previewData = new ComponentEntry("de.elralia.android.ui.fragment.dashboard.status.kwk_KWKHistoryInfoLayoutPreview_null_KWK_KWKHistoryInfoLayoutPreview_0_null", "KWK", "KWKHistoryInfoLayoutPreview", "", ComposableSingletons$KWKHistoryInfoLayoutPreviewKWKKWKHistoryInfoLayoutPreviewKt.INSTANCE.getComposableLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Every call returns the one instance built when the class loads.
     */
    public static final ComponentEntry getPreviewData() {
        return previewData;
    }
}
