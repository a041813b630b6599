/*
 * Root model of the own-tariff overview, combining the booked tariff, the aggregated volumes and
 * costs, and additional items. The setters are private, so only Gson's field reflection fills them
 * and other code can only read them.
 */
package de.elralia.android.model.apimodel.owntariffoverview

import androidx.annotation.Keep
import de.elralia.android.annotation.ApiModel
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TariffItemData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
@ApiModel
class OwnTariffOverviewData : RequestData() {

    @Expose
    @SerializedName("booked_tariff")
    var bookedTariff: TariffItemData? = null
        private set

    @Expose
    @SerializedName("aggregated_volumes")
    var aggregatedVolumes: AggregatedVolumes? = null
        private set

    @Expose
    @SerializedName("aggregated_costs")
    var aggregatedCosts: AggregatedCosts? = null
        private set

    /**
     * Unlike the item lists in the aggregates, this list is nullable and stays null when the key
     * is absent.
     */
    @Expose
    @SerializedName("additional_items")
    var additionalItems: List<TariffItemData>? = null
        private set
}
