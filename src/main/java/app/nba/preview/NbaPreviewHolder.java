package app.nba.preview;

import de.elralia.android.ui.fragment.dashboard.status.nba.ComposableSingletons$NBAPreviewNBANBAKt;

import preview.PreviewDescriptor;

/**
 * Preview entry for the full NBA layout, built once at class initialisation.
 */
public abstract class NbaPreviewHolder {
    public static final PreviewDescriptor preview = new PreviewDescriptor("de.elralia.android.ui.fragment.dashboard.status.nba_NBAPreview_null_NBA_NBA_0_null", "NBA", "NBA", "", ComposableSingletons$NBAPreviewNBANBAKt.INSTANCE.getLambda(), null, false, null, null, null, null, 1952, null);

    public static final PreviewDescriptor getPreview() {
        return preview;
    }
}
