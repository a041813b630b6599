package app.kwk.preview2;

import component.ComponentEntry;
import de.elralia.android.ui.fragment.dashboard.status.kwk.ComposableSingletons$KWKInviteLayoutButtonPreviewKWKKWKInviteLayoutButtonKt;

/**
 * The id names KWKInviteLayoutButtonPreview while the display name is KWKInviteLayoutButton, so a
 * rename must update both and the imported lambda class.
 */
public abstract class KwkInviteLayoutButtonPreviewSample {
    // 1952 is the default-argument mask for the trailing optional parameters
    public static final ComponentEntry previewData = new ComponentEntry("de.elralia.android.ui.fragment.dashboard.status.kwk_KWKInviteLayoutButtonPreview_null_KWK_KWKInviteLayoutButton_0_null", "KWK", "KWKInviteLayoutButton", "", ComposableSingletons$KWKInviteLayoutButtonPreviewKWKKWKInviteLayoutButtonKt.INSTANCE.getComposableLambda(), null, false, null, null, null, null, 1952, null);

    /**
     * Returns the shared instance built at class load.
     */
    public static final ComponentEntry getPreviewData() {
        return previewData;
    }
}
