package app.nba.preview;

import de.elralia.android.ui.fragment.dashboard.status.nba.ComposableSingletons$NBABottomPreviewComponentPartsignoreNBABottomKt;

import preview.PreviewDescriptor;

/**
 * Preview entry for the bottom part of the NBA layout, built once at class initialisation.
 */
public abstract class NbaBottomPreviewHolder {
    public static final PreviewDescriptor preview = new PreviewDescriptor("de.elralia.android.ui.fragment.dashboard.status.nba_NBABottomPreview_null__ComponentParts(ignore)_NBABottom_0_null", "_Component Parts (ignore)", "NBABottom", "", ComposableSingletons$NBABottomPreviewComponentPartsignoreNBABottomKt.INSTANCE.getLambda(), null, false, null, null, null, null, 1952, null);

    public static final PreviewDescriptor getPreview() {
        return preview;
    }
}
