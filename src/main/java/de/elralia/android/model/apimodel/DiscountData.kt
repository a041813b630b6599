/*
 * A discount amount as an integer unit together with its currency string, both mapped by Gson.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class DiscountData(@Expose  @SerializedName("unit") val unit: Int, @Expose @SerializedName("currency") val currency: String)
