/*
 * Holds a list of name/value pairs from the JSON key "data", where value is a var and name is
 * fixed. The class adds no parcel code beyond what the base class provides.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
@StabilityInferred(parameters = 0)
class ProfileRawData(@Expose @SerializedName("data") val data: List<ProfileValue>) : RequestData() {

    @Keep
    @StabilityInferred(parameters = 0)
    class ProfileValue(
        @Expose @SerializedName("name") val name: String,
        @Expose @SerializedName("value") var value: String
    )
}
