package sim.preview;

import components.PreviewComponent;
import de.elralia.android.ui.fragment.profile.sim.ComposableSingletons$ElraliaEsimInfoLayoutPreviewElraliaSimElraliaEsimInfoLayoutKt;

public abstract class EsimInfoLayoutPreview {
    /**
     * Built once at class load. The id in the first argument repeats the names in the second and
     * third arguments.
     */
    public static final PreviewComponent preview = new PreviewComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaEsimInfoLayoutPreview_null_ElraliaSim_ElraliaEsimInfoLayout_0_null", "ElraliaSim", "ElraliaEsimInfoLayout", "", ComposableSingletons$ElraliaEsimInfoLayoutPreviewElraliaSimElraliaEsimInfoLayoutKt.INSTANCE.getEsimInfoPreview(), null, false, null, null, null, null, 1952, null);

    public static final PreviewComponent getPreview() {
        // Every call returns the same shared instance.
        return preview;
    }
}
