/*
 * Incentive record mapped from JSON. It pairs display text with the service, type and fee details
 * it applies to, and holds a nested DiscountData. Being a data class, two instances with equal
 * fields compare equal.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
data class IncentiveData(
    @Expose @SerializedName("id")val id:String,
    @Expose @SerializedName("headline")val headline:String,
    @Expose @SerializedName("copy")val copy:String,
    @Expose @SerializedName("service")val service:String,
    @Expose @SerializedName("type")val type:String,
    @Expose @SerializedName("fee_type")val feeType:String,
    @Expose @SerializedName("target_entity")val targetEntity:String,
    @Expose @SerializedName("discount")val discount:DiscountData
)
