package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class FlexModelState(@c_2("data") val data: FlexModelStateData) {


    /**
     * Read from data on each access: Gson fills data without running the constructor.
     */
    val brand: String get() = data.brand
    val holder: String get() = data.card.holder
    val last4Digits: String get() = data.card.last4Digits
    val mediaId: String get() = data.mediaId
    val year: String get() = data.card.year
    val month: String get() = data.card.month


    @Keep
    class FlexModelStateData(@c_2("brand") var brand: String,
                             @c_2("card")  var card: FlexModelStateCard,
                             @c_2("flexmode_token")  var flexmodeToken: String,
                             @c_2("media_id")  var mediaId: String)
}
