/*
 * Renders each dashboard row whose item is a TariffOverviewViewModel as a Compose tariff summary
 * inside an adapter-delegates list of ViewModelBase rows. The delegate claims only such rows and
 * builds one ComposeView holder per recycled slot, whose content is fixed at creation. Binding
 * just replaces the holder's viewModel state, and the optional TariffSummaryListener goes to every
 * summary.
 */
package de.elralia.android.model.adapter.delegate.dashboard

import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.model.viewmodels.TariffOverviewViewModel as TariffOverviewVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.common.composables.tariff.TariffSummaryLayout
import listener.TariffSummaryListener
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class DashboardTariffSubscriptionDelegate(
    private val listener: TariffSummaryListener?
) : AdapterDelegate<List<ViewModelBase?>>() {
    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean {
        return this.isSubscriptionItem(items, position)
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase?>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        this.bindSubscriptionItem(items, position, holder, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TileViewHolder(ComposeView(parent.context))
    }

    /**
     * Null rows do not match, so they return false, and an index outside items throws.
     */
    fun isSubscriptionItem(items: List<ViewModelBase?>, position: Int): Boolean {
        return (items[position] is TariffOverviewVM)
    }

    /**
     * The casts expect a holder made by onCreateViewHolder here and a row matched by
     * isSubscriptionItem; any other pairing throws ClassCastException.
     */
    fun bindSubscriptionItem(
        items: List<ViewModelBase?>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        (holder as TileViewHolder).viewModel = items[position] as TariffOverviewVM
    }

    inner class TileViewHolder(composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {
        init {
            // Set once per holder. viewModel is read at composition time and stays null until
            // bound; it is a Compose state, so a refreshed overview bound to the holder redraws.
            composeView.setContent {
                TariffSummaryLayout(viewModel, listener)
            }
        }

        /**
         * Starts null until the first bind, and every assignment triggers a recomposition of the
         * summary layout.
         */
        var viewModel: TariffOverviewVM? by mutableStateOf(null)
    }
}
