/*
 * Immutable Gson model, extending RequestData, for a flatrate entry: a type string, a target
 * string and an integer value, each read from a JSON key of the same name.
 */
package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel

@ApiModel
@StabilityInferred(parameters = 1)
class SingleFlatrateData(@field:com.google.gson.annotations.Expose
                         @field:com.google.gson.annotations.SerializedName("type")
                         val type: String,
                         @field:com.google.gson.annotations.Expose
                         @field:com.google.gson.annotations.SerializedName("target")
                         val target: String,
                         @field:com.google.gson.annotations.Expose
                         @field:com.google.gson.annotations.SerializedName("value")
                         val value: Int) : RequestData()
