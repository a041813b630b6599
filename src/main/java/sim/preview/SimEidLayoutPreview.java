package sim.preview;

import components.PreviewComponent;
import de.elralia.android.ui.fragment.profile.sim.ComposableSingletons$ElraliaSimEidLayoutPreviewElraliaSimElraliaSimEidLayoutKt;

public abstract class SimEidLayoutPreview {
    /**
     * Built once at class load; the id in the first argument repeats the second and third
     * arguments' names.
     */
    public static final PreviewComponent preview = new PreviewComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimEidLayoutPreview_null_ElraliaSim_ElraliaSimEidLayout_0_null", "ElraliaSim", "ElraliaSimEidLayout", "", ComposableSingletons$ElraliaSimEidLayoutPreviewElraliaSimElraliaSimEidLayoutKt.INSTANCE.getSimEidLayoutPreview(), null, false, null, null, null, null, 1952, null);

    public static final PreviewComponent getPreview() {
        // Same instance on every call.
        return preview;
    }
}
