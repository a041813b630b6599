package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import s3.Expose
import s3.SerializedName

@Keep
class ACRData {
    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("value")
    var value: String? = null
}
