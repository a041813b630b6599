package sim.preview;

import components.PreviewComponent;
import de.elralia.android.ui.fragment.profile.sim.ComposableSingletons$ElraliaEsimInstalledInfoLayoutPreviewElraliaSimElraliaEsimInstalledInfoLayoutKt;

public abstract class EsimInstalledInfoLayoutPreview {
    /**
     * Created once when the class loads. The first argument's id repeats the names given in the
     * second and third arguments, so change them together.
     */
    public static final PreviewComponent preview = new PreviewComponent("de.elralia.android.ui.fragment.profile.sim_ElraliaEsimInstalledInfoLayoutPreview_null_ElraliaSim_ElraliaEsimInstalledInfoLayout_0_null", "ElraliaSim", "ElraliaEsimInstalledInfoLayout", "", ComposableSingletons$ElraliaEsimInstalledInfoLayoutPreviewElraliaSimElraliaEsimInstalledInfoLayoutKt.INSTANCE.getEsimInstalledInfoPreview(), null, false, null, null, null, null, 1952, null);

    public static final PreviewComponent getPreview() {
        // Always the same shared instance.
        return preview;
    }
}
