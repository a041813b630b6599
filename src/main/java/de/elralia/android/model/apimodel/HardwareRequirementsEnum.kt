/*
 * Hardware requirement levels that Gson maps from sim_only and sim_plus, each carrying a numeric
 * value.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class HardwareRequirementsEnum(val value: Int) {

    @SerializedName("sim_only")
    SIM_ONLY(0),

    @SerializedName("sim_plus")
    SIM_PLUS(1)
}
