package sim.preview;

import components.PreviewComponent;
import de.elralia.android.ui.fragment.profile.sim.ComposableSingletons$ElraliaSimTypeLayoutPreviewElraliaSimElraliaSimTypeLayoutKt;

public abstract class SimTypeLayoutPreview {
    /**
     * Built once at class load; the id in the first argument repeats the second and third
     * arguments' names.
     */
    public static final PreviewComponent preview = new PreviewComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimTypeLayoutPreview_null_ElraliaSim_ElraliaSimTypeLayout_0_null", "ElraliaSim", "ElraliaSimTypeLayout", "", ComposableSingletons$ElraliaSimTypeLayoutPreviewElraliaSimElraliaSimTypeLayoutKt.INSTANCE.getSimTypeLayoutPreview(), null, false, null, null, null, null, 1952, null);

    public static final PreviewComponent getPreview() {
        // Same instance on every call.
        return preview;
    }
}
