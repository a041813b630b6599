/*
 * Immutable Gson model for a single consumption entry with type, unit, max, left and title; the
 * date property is read from the expiration_date key as a raw string.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class Consumptions(
    @Expose
    @SerializedName("type")
    val type: String,

    @Expose
    @SerializedName("unit")
    val unit: String,

    @Expose
    @SerializedName("max")
    val max: Int,

    @Expose
    @SerializedName("left")
    val left: Int,

    @Expose
    @SerializedName("title")
    val title: String,

    @Expose
    @SerializedName("expiration_date")
    val date: String
)
