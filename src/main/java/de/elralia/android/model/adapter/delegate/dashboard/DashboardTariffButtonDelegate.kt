/*
 * Renders each dashboard row whose item is a TariffItemState (imported as TariffButtonsVM) as a
 * Compose tariff-buttons card inside an adapter-delegates list of ViewModelBase rows.
 * onCreateViewHolder wraps a new ComposeView in a TileViewHolder that sets its content once, and
 * binding only swaps that holder's viewModel. The click listener and the optional dialog result
 * listener go unchanged to every card.
 */
package de.elralia.android.model.adapter.delegate.dashboard

import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.model.viewmodels.TariffItemState as TariffButtonsVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.common.composables.tariff.TariffButtonsLayout as tariffButtonsLayout
import de.elralia.android.model.singleton.DialogManager
import listener.ButtonClickListener
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class DashboardTariffButtonDelegate(
    private val clickListener: ButtonClickListener,
    private val listener: DialogManager.ResultListener?
) : AdapterDelegate<List<ViewModelBase?>>() {
    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean {
        return this.isButtonItem(items, position)
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase?>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        bindButtonItem(items, position, holder, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TileViewHolder(ComposeView(parent.context))
    }

    /**
     * A null row fails the type check, so it yields false. A position outside items throws
     * instead.
     */
    fun isButtonItem(items: List<ViewModelBase?>, position: Int): Boolean =
        items[position] is TariffButtonsVM

    /**
     * Both casts rely on this delegate having created the holder and on isButtonItem having
     * matched the row, so a row of another type throws ClassCastException.
     */
    fun bindButtonItem(
        items: List<ViewModelBase?>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        (holder as TileViewHolder).viewModel = items[position] as TariffButtonsVM
    }

    inner class TileViewHolder(composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {
        init {
            // Content is set once per holder. The lambda reads viewModel when it composes, which
            // is null before the first bind; viewModel is a Compose state, so a new row bound to
            // the holder composes the card again.
            composeView.setContent {
                tariffButtonsLayout(this@TileViewHolder.viewModel, clickListener, listener)
            }
        }

        /**
         * Backed by Compose state, so assigning it in bindButtonItem recomposes the content set in
         * init without rebuilding the view.
         */
        var viewModel: TariffButtonsVM? by mutableStateOf(null)
    }
}
