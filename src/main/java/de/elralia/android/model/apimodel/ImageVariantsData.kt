/*
 * JSON-mapped image URLs under the keys 768w and 960w. Only the 960w URL is readable from outside.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ImageVariantsData(
    @Expose @SerializedName("768w") private val mImage768: String,
    @Expose @SerializedName("960w") val image960: String
)
