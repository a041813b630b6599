/*
 * Subclass of RequestData whose JSON "data" array is parsed into a list of ACRData.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep @StabilityInferred(parameters = 0)
class ServiceOptionsData : RequestData() {
    /**
     * Stays null rather than empty when the response has no "data" key, so readers must check for
     * null.
     */
    @Expose
    @SerializedName("data")
    var acrData: List<ACRData>? = null
}
