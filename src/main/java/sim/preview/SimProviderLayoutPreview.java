package sim.preview;

import components.PreviewComponent;
import de.elralia.android.ui.fragment.profile.sim.ComposableSingletons$ElraliaSimProviderLayoutPreviewElraliaSimElraliaSimProviderLayoutKt;

public abstract class SimProviderLayoutPreview {
    /**
     * Created once at class load. The first-argument id contains the names given in the second and
     * third arguments.
     */
    public static final PreviewComponent preview = new PreviewComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimProviderLayoutPreview_null_ElraliaSim_ElraliaSimProviderLayout_0_null", "ElraliaSim", "ElraliaSimProviderLayout", "", ComposableSingletons$ElraliaSimProviderLayoutPreviewElraliaSimElraliaSimProviderLayoutKt.INSTANCE.getSimProviderLayoutPreview(), null, false, null, null, null, null, 1952, null);

    public static final PreviewComponent getPreview() {
        // Returns the one shared instance.
        return preview;
    }
}
