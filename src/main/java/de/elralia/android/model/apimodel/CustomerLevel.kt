package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c_2

@Keep
enum class CustomerLevel(val value: Int) {
    /**
     * value ranks levels from NONE (0) up to GOLD (3).
     */
    @c_2("") NONE(0),
    @c_2("0") BASIC(1),
    @c_2("1") SILVER(2),
    @c_2("2") GOLD(3)
}
