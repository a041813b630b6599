/*
 * Lists tariff display styles, with Gson mapping the JSON strings none and strike to the two
 * constants.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class TariffItemStyle(val value: String) {
    @SerializedName("none") NONE("none"),
    @SerializedName("strike") STRIKE("strike")
}
