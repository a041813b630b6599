package app.nba.preview;

import de.elralia.android.ui.fragment.dashboard.status.nba.ComposableSingletons$NBATopPreviewComponentPartsignoreNBATopKt;

import preview.PreviewDescriptor;

/**
 * Preview entry for the top part of the NBA layout, built once at class initialisation.
 */
public abstract class NbaTopPreviewHolder {
    public static final PreviewDescriptor preview = new PreviewDescriptor("de.elralia.android.ui.fragment.dashboard.status.nba_NBATopPreview_null__ComponentParts(ignore)_NBATop_0_null", "_Component Parts (ignore)", "NBATop", "", ComposableSingletons$NBATopPreviewComponentPartsignoreNBATopKt.INSTANCE.getLambda(), null, false, null, null, null, null, 1952, null);

    public static final PreviewDescriptor getPreview() {
        return preview;
    }
}
