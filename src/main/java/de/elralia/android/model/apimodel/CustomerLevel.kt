/*
 * Maps the JSON level strings to constants. Each constant's value is one above its JSON digit, and
 * an empty string maps to NONE.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
enum class CustomerLevel(val value: Int) {
    @SerializedName("") NONE(0),
    @SerializedName("0") BASIC(1),
    @SerializedName("1") SILVER(2),
    @SerializedName("2") GOLD(3)
}
