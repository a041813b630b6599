/*
 * Maps the additional items list, in its order, to TariffSummary rows built with the same context;
 * a null list becomes an empty list, never null.
 */
package tariff

import android.content.Context
import de.elralia.android.model.apimodel.TariffItemData

/**
 * The additional items card of the Tariff tab's summary (hardware and other booked extras), one
 * TariffSummary per item; none without data.
 */
class AdditionalItemsSection(context: Context, additionalItems: List<TariffItemData>?) {

    val items: List<TariffSummary> = additionalItems?.map { TariffSummary(context, it) }.orEmpty()
}
