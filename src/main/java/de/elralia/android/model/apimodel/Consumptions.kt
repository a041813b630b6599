package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * A single consumption entry. Unlike the summary, its fields are read-only and it is not a
 * RequestData.
 */
@ApiModel
class Consumptions(
    @a_2
    @c_2("type")
    val type: String,

    @a_2
    @c_2("unit")
    val unit: String,

    @a_2
    @c_2("max")
    val max: Int,

    @a_2
    @c_2("left")
    val left: Int,

    @a_2
    @c_2("title")
    val title: String,

    @a_2
    @c_2("expiration_date")
    val date: String
)
