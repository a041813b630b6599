package sim.preview;

import components.PreviewComponent;
import de.elralia.android.ui.fragment.profile.sim.ComposableSingletons$ElraliaSimHeaderLayoutPreviewElraliaSimElraliaSimHeaderLayoutKt;

public abstract class SimHeaderLayoutPreview {
    /**
     * Built once at class load; the id in the first argument repeats the second and third
     * arguments' names.
     */
    public static final PreviewComponent preview = new PreviewComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimHeaderLayoutPreview_null_ElraliaSim_ElraliaSimHeaderLayout_0_null", "ElraliaSim", "ElraliaSimHeaderLayout", "", ComposableSingletons$ElraliaSimHeaderLayoutPreviewElraliaSimElraliaSimHeaderLayoutKt.INSTANCE.getSimHeaderLayoutPreview(), null, false, null, null, null, null, 1952, null);

    public static final PreviewComponent getPreview() {
        // Same instance on every call.
        return preview;
    }
}
