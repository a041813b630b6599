package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are non-null with no defaults, so each must be supplied.
 */
@ApiModel
class DiscountData(@a_2  @c_2("unit") val unit: Int, @a_2 @c_2("currency") val currency: String)
