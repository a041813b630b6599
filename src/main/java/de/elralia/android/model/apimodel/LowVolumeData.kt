package de.elralia.android.model.apimodel

import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson binds "low_volume", "cooldown" and "tariff_option_id" to these properties by key.
 */
@ApiModel
class LowVolumeData(
    @Expose
    @SerializedName("low_volume")
    var isLowVolume: Boolean,
    @Expose
    @SerializedName("cooldown")
    var cooldown: Int,
    @Expose
    @SerializedName("tariff_option_id")
    var tariffOptionId: String)
: RequestData(), Parcelable
