/*
 * Hosts the NBA composable inside an existing view layout. It also forwards data from the view
 * code into one NbaOfferState, which the setters below change after the content is set.
 */
package de.elralia.android.ui.fragment.dashboard.status.nba

import android.content.Context
import android.view.View

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext

import app.nba.preview.NbaOfferState

import de.elralia.android.R
import de.elralia.android.model.apimodel.Callouts
import de.elralia.android.model.apimodel.NBAData
import de.elralia.android.model.apimodel.TariffsListData

class NBATile(contentView:View, tabName: String) {

    var viewModel = NbaOfferState()

    init {
        (contentView.findViewById<View>(R.id.ocNbaContainer) as ComposeView).setContent {
            LocalContext.current.run {
                // Because it sits in the content lambda, init runs again on each recomposition.
                viewModel.init(this, tabName)
                NBA(viewModel)
            }
        }
    }

    fun setCallouts(callouts: Callouts) {
        viewModel.setCallouts(callouts)
    }

    fun setPromos(promos: TariffsListData) {
        viewModel.updatePromos(promos)
    }

    /**
     * This only forwards to trackClick and leaves the composed content unchanged.
     */
    fun bindTab(context: Context, tabName: String) {
        viewModel.trackClick(context, tabName)
    }

    fun setNbaData(nbaData: NBAData) {
        viewModel.applyNba(nbaData)
    }
}
