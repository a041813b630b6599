package sim.preview;

import components.PreviewComponent;
import de.elralia.android.ui.fragment.profile.sim.ComposableSingletons$ElraliaSimEsimPukItemLayoutPreviewElraliaSimElraliaSimEsimPukItemLayoutKt;

public abstract class EsimPukItemLayoutPreview {
    /**
     * Created once at class load. The first-argument id contains the names given in the second and
     * third arguments.
     */
    public static final PreviewComponent preview = new PreviewComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimEsimPukItemLayoutPreview_null_ElraliaSim_ElraliaSimEsimPukItemLayout_0_null", "ElraliaSim", "ElraliaSimEsimPukItemLayout", "", ComposableSingletons$ElraliaSimEsimPukItemLayoutPreviewElraliaSimElraliaSimEsimPukItemLayoutKt.INSTANCE.getEsimPukItemLayoutPreview(), null, false, null, null, null, null, 1952, null);

    public static final PreviewComponent getPreview() {
        // Returns the one shared instance.
        return preview;
    }
}
