/*
 * Mounts the banner into an existing view hierarchy through the ComposeView found in contentView,
 * using a view model owned by this tile.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk.banner

import android.view.View
import androidx.compose.ui.platform.ComposeView
import de.elralia.android.R
import viewmodel.KWKBannerViewModel

class KWKBannerTile(contentView: View) {
    val viewModel = KWKBannerViewModel()

    init {
        val composeView = contentView.findViewById<ComposeView>(R.id.kwk_banner_container)
        composeView.setContent {
            KWKBanner(viewModel = viewModel)
        }
    }
}
