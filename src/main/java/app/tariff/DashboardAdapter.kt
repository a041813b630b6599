package app.tariff

import android.content.Context
import app.dashboard.HeaderDelegate
import app.detail.adapters.PlaceholderAdapter
import app.detail.adapters.SeparatorAdapter
import app.detail.adapters.SeparatorDelegate
import app.detail.adapters.TariffOptionGroupDelegate
import app.detail.adapters.TariffOptionHeaderAdapter
import app.detail.adapters.TariffOptionSublineAdapter
import app.dialog.DialogHelper
import app.listeners.ButtonClickListener
import app.listeners.FilterOptionsListener
import app.listeners.TariffSummaryListener
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffButtonDelegate
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffChoiceDelegate
import de.elralia.android.model.adapter.delegate.dashboard.DashboardTariffSubscriptionDelegate
import de.elralia.android.model.adapter.delegate.dashboard.TariffsFilterOptionsDelegate
import de.elralia.android.model.viewmodels.TariffDetailsViewModel
import w3.d_2
import w3.e_2

class DashboardAdapter(
    context: Context?,
    items: List<Any>?,
    dialogButtonListener: DialogHelper.ButtonListener?,
    tariffClickListener: TariffClickListener?,
    filterOptionsListener: FilterOptionsListener?,
    summaryListener: TariffSummaryListener?,
    tariffComposeButtonClickListener: ButtonClickListener
) : e_2() {

    fun interface TariffClickListener {
        fun onTariffSelected(tariff: TariffDetailsViewModel)
    }

    init {
        // The keys 0 to 10 are each used exactly once below.
        a = d_2()

        // If context is null, none of these delegates are passed in, but items are still handed
        // over below.
        context?.let {
            a.a(0, DashboardTariffSubscriptionDelegate(summaryListener))
            // Key 6 is registered out of numeric order; only the keys matter, not the order of the
            // calls.
            a.a(6, DashboardTariffButtonDelegate(tariffComposeButtonClickListener, dialogButtonListener))
            a.a(1, DashboardTariffChoiceDelegate(tariffClickListener))

            a.a(2, HeaderDelegate(it))
            a.a(3, TariffOptionHeaderAdapter(it))
            a.a(10, TariffOptionSublineAdapter(it))
            a.a(4, PlaceholderAdapter(it))
            a.a(5, SeparatorDelegate(it))
            a.a(7, TariffOptionGroupDelegate(it))
            a.a(8, SeparatorAdapter(it))
            a.a(9, TariffsFilterOptionsDelegate(it, filterOptionsListener, false))
        }

        a(items)
    }

    companion object
}
