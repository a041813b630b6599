package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
@ApiModel
class DeepLinkApiData : RequestData() {
    /**
     * Stays null unless set; check before iterating.
     */
    @a_2 @c_2("data") var data: List<DeepLinkItem>? = null
}
