/*
 * Gson model holding a total cost sum and the tariff items that make it up; as a RequestData
 * subclass it also carries whatever RequestData declares.
 */
package de.elralia.android.model.apimodel.owntariffoverview

import androidx.annotation.Keep
import de.elralia.android.annotation.ApiModel
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.TariffItemData
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
@ApiModel
class AggregatedCosts : RequestData() {

    @Expose
    @SerializedName("sum")
    var sum: Double? = null

    /**
     * Starts as an empty list and stays empty when the key is absent.
     */
    @Expose
    @SerializedName("items")
    var items: ArrayList<TariffItemData> = ArrayList()
}
