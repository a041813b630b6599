package indicator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import de.elralia.android.ui.common.composables.indicatorLayout

/**
 * The app's progress spinner (indicatorLayout) as a fragment, added over a screen's content while
 * it waits (TariffDashboardFragment.setProgressVisible).
 */
class ProgressIndicatorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply { setContent { indicatorLayout() } }
}
