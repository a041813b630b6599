/*
 * Derives both card values from one AggregatedCosts, once, at construction.
 */
package tariff

import android.content.Context
import de.elralia.android.model.apimodel.owntariffoverview.AggregatedCosts
import de.elralia.android.model.utils.UiHelpers

/**
 * The cost card of the Tariff tab's summary: the monthly total (in cents, like each item's basic
 * fee) as subtitle, e.g. "24,98 €", and one TariffSummary per booked item. Without costs the
 * subtitle stays null and there are no items.
 */
class CostsSection(context: Context, costs: AggregatedCosts?) {

    /**
     * The sum is converted with toInt before formatting. With a null sum the subtitle stays null
     * even when items exist, because the items are derived separately.
     */
    val subtitle: String? = costs?.sum?.let { UiHelpers.formatPrice(it.toInt(), true) + " €" }

    val items: List<TariffSummary> = costs?.items?.map { TariffSummary(context, it) }.orEmpty()
}
