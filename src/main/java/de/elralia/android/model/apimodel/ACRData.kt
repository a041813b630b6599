/*
 * Gson model for a single name and value string pair; either field stays null when absent from the
 * JSON.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ACRData {
    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("value")
    var value: String? = null
}
