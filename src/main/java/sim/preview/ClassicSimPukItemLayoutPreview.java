package sim.preview;

import components.PreviewComponent;
import de.elralia.android.ui.fragment.profile.sim.ComposableSingletons$ElraliaSimClassicSimPukItemLayoutPreviewElraliaSimElraliaSimClassicSimPukItemLayoutKt;

public abstract class ClassicSimPukItemLayoutPreview {
    /**
     * Created once when the class loads. Its first-argument id embeds the group and composable
     * names passed as the second and third arguments, so keep them in step.
     */
    public static final PreviewComponent preview = new PreviewComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaSimClassicSimPukItemLayoutPreview_null_ElraliaSim_ElraliaSimClassicSimPukItemLayout_0_null", "ElraliaSim", "ElraliaSimClassicSimPukItemLayout", "", ComposableSingletons$ElraliaSimClassicSimPukItemLayoutPreviewElraliaSimElraliaSimClassicSimPukItemLayoutKt.INSTANCE.getClassicSimPukItemPreview(), null, false, null, null, null, null, 1952, null);

    public static final PreviewComponent getPreview() {
        // Returns the one shared instance.
        return preview;
    }
}
