/*
 * Gson wrapper for the list of deep link entries under the "data" key. The list stays null when
 * that key is missing.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
@ApiModel
class DeepLinkApiData : RequestData() {
    @Expose @SerializedName("data") var data: List<DeepLinkItem>? = null
}
