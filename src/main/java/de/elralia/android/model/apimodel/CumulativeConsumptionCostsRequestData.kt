/*
 * Gson model for a list of cumulative cost entries, each pairing a cost and a month as strings;
 * CumulativeCosts is an inner class, so every entry references an outer instance.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class CumulativeConsumptionCostsRequestData(
    @Expose
    @SerializedName("cumulative_costs")
    val cumulativeCosts: List<CumulativeCosts>
) : RequestData() {

    @Keep
    inner class CumulativeCosts(
        @Expose
        @SerializedName("cost")
        val cost: String,

        @Expose
        @SerializedName("month")
        val month: String
    )
}
