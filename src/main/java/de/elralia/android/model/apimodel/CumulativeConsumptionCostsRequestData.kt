package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@ApiModel
class CumulativeConsumptionCostsRequestData(
    @a_2
    @c_2("cumulative_costs")
    val cumulativeCosts: List<CumulativeCosts>
) : RequestData() {

    /**
     * This is an inner class, so each instance holds a reference to its enclosing request object.
     */
    @Keep
    inner class CumulativeCosts(
        @a_2
        @c_2("cost")
        val cost: String,

        @a_2
        @c_2("month")
        val month: String
    )
}
