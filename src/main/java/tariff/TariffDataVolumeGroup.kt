/*
 * Derives the title and the items from one AggregatedVolumes, once, at construction.
 */
package tariff

import android.content.Context
import de.elralia.android.model.apimodel.owntariffoverview.AggregatedVolumes
import de.elralia.android.model.utils.UiHelpers
import java.util.Locale

/**
 * The data volume card of the Tariff tab's summary: the total volume as title, e.g. "12 GB", and
 * one TariffDetails per booked item. Without volumes the title stays null and there are no items.
 */
class TariffDataVolumeGroup(context: Context, volumes: AggregatedVolumes?) {

    /**
     * The unit is upper-cased with German rules. trim removes the trailing space when the unit is
     * null. For example, sum 12 with unit "gb" gives "12 GB", and with no unit it gives just the
     * formatted number.
     */
    val title: String? = volumes?.sum?.let {
        "${UiHelpers.formatDecimalTrimmed(it)} ${volumes.sumUnit?.uppercase(Locale.GERMAN).orEmpty()}".trim()
    }

    val items: List<TariffDetails> = volumes?.items?.map { TariffDetails(context, it) }.orEmpty()
}
