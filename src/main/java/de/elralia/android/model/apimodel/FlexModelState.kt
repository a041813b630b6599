package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class FlexModelState(@c_2("data") val data: FlexModelStateData) {


    /**
     * These copies are taken once at construction. Later changes to data or data.card do not reach
     * them.
     */
    val brand: String = data.brand
    val holder: String = data.card.holder
    val last4Digits: String = data.card.last4Digits
    val mediaId: String = data.mediaId
    val year: String = data.card.year
    val month: String = data.card.month


    @Keep
    class FlexModelStateData(@c_2("brand") var brand: String,
                             @c_2("card")  var card: FlexModelStateCard,
                             @c_2("flexmode_token")  var flexmodeToken: String,
                             @c_2("media_id")  var mediaId: String)
}
