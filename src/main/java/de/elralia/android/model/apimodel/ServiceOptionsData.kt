package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import s3.Expose
import s3.SerializedName

@Keep @StabilityInferred(parameters = 0)
class ServiceOptionsData : RequestData() {
    /**
     * Read from the "data" key; stays null unless the payload supplies it.
     */
    @Expose
    @SerializedName("data")
    var acrData: List<ACRData>? = null
}
