/*
 * Holds the texts, images, button settings and dialog settings of a promotion as parsed from JSON,
 * along with the error and meta fields inherited from RequestData. It adds no parcel code of its
 * own, so it parcels as the base class does and writes only the marker.
 */
package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only button2Url is nullable, so a promotion may lack a second button link while that button's
 * text and hint remain non-null strings.
 */
@StabilityInferred(parameters = 0)
@ApiModel
class PromoDetailData(
    @Expose @SerializedName("headline") val headline: String,
    @Expose @SerializedName("subline") val subline: String,
    @Expose @SerializedName("copy") val copy: String,
    @Expose @SerializedName("image") val image: ImageData,
    @Expose @SerializedName("image_bg") val backgroundImage: ImageData,
    @Expose @SerializedName("legal") val legalCopy: String,
    @Expose @SerializedName("button_type") val buttonType: String,
    @Expose @SerializedName("button_text") val buttonText: String,
    @Expose @SerializedName("button_hint") val buttonHint: String,
    @Expose @SerializedName("button_url") val buttonUrl: String,
    @Expose @SerializedName("dialog_copy") val dialogCopy: String,
    @Expose @SerializedName("dialog_submit") val dialogSubmit: String,
    @Expose @SerializedName("dialog_abort") val dialogAbort: String,
    @Expose @SerializedName("button2_url") val button2Url: String?,
    @Expose @SerializedName("button2_text") val button2Text: String,
    @Expose @SerializedName("button2_hint") val button2Hint: String
) : RequestData()
