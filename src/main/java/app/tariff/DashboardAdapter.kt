/*
 * Builds the dashboard tariff list from mixed items, mapping each item to one of eleven delegates
 * under fixed view types 0 to 10. They cover the subscription summary, tariff choice, the compose
 * button, headers, a subline, a placeholder, separators, option groups and filter options. Each
 * listener goes to the delegate that raises its events.
 */
package app.tariff

import android.content.Context
import app.dashboard.HeaderDelegate
import app.detail.adapters.PlaceholderAdapter
import app.detail.adapters.SeparatorAdapter
import app.detail.adapters.SeparatorDelegate
import app.detail.adapters.TariffOptionGroupDelegate
import app.detail.adapters.TariffOptionHeaderAdapter
import app.detail.adapters.TariffOptionSublineAdapter
import de.elralia.android.model.singleton.DialogManager
import listener.ButtonClickListener
import listener.FilterOptionsListener
import listener.TariffSummaryListener
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffButtonDelegate
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffChoiceDelegate
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffSubscriptionDelegate
import de.elralia.android.model.adapter.delegate.dashboard.TariffsFilterOptionsDelegate
import de.elralia.android.model.viewmodels.TariffDetailsViewModel
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class DashboardAdapter(
    context: Context?,
    items: List<Any>?,
    dialogButtonListener: DialogManager.ResultListener?,
    tariffClickListener: TariffClickListener?,
    filterOptionsListener: FilterOptionsListener?,
    summaryListener: TariffSummaryListener?,
    tariffComposeButtonClickListener: ButtonClickListener
) : ListDelegationAdapter<List<Any>>() {

    /**
     * Declared as a fun interface, so callers may pass a lambda that receives a
     * TariffDetailsViewModel.
     */
    fun interface TariffClickListener {
        fun onTariffSelected(tariff: TariffDetailsViewModel)
    }

    init {
        // A fresh manager replaces the base one, so only the delegates below are registered.
        delegatesManager = AdapterDelegatesManager<List<Any>>()

        // With a null context, no delegate is registered at all, not even the ones that take no
        // context.
        context?.let {
            delegatesManager.addDelegate(0, DashboardTariffSubscriptionDelegate(summaryListener))
            // View types are given explicitly and not in registration order, so each number must
            // stay unique among the registrations here.
            delegatesManager.addDelegate(6, DashboardTariffButtonDelegate(tariffComposeButtonClickListener, dialogButtonListener))
            delegatesManager.addDelegate(1, DashboardTariffChoiceDelegate(tariffClickListener))

            delegatesManager.addDelegate(2, HeaderDelegate(it))
            delegatesManager.addDelegate(3, TariffOptionHeaderAdapter(it))
            delegatesManager.addDelegate(10, TariffOptionSublineAdapter(it))
            delegatesManager.addDelegate(4, PlaceholderAdapter(it))
            delegatesManager.addDelegate(5, SeparatorDelegate(it))
            delegatesManager.addDelegate(7, TariffOptionGroupDelegate(it))
            delegatesManager.addDelegate(8, SeparatorAdapter(it))
            delegatesManager.addDelegate(9, TariffsFilterOptionsDelegate(it, filterOptionsListener, false))
        }

        setItems(items)
    }

    companion object
}
