/*
 * Maps a JSON object whose data member holds a brand, a card, a token and a media id, and exposes
 * flat read-only shortcuts into it and its nested card.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FlexModelState(@SerializedName("data") val data: FlexModelStateData) {


    /**
     * Read from data on each access: Gson fills data without running the constructor.
     */
    val brand: String get() = data.brand
    /**
     * The card-derived shortcuts go through data.card, so they reflect whatever card the mutable
     * data holds at the moment of access.
     */
    val holder: String get() = data.card.holder
    val last4Digits: String get() = data.card.last4Digits
    val mediaId: String get() = data.mediaId
    val year: String get() = data.card.year
    val month: String get() = data.card.month


    @Keep
    class FlexModelStateData(@SerializedName("brand") var brand: String,
                             @SerializedName("card")  var card: FlexModelStateCard,
                             @SerializedName("flexmode_token")  var flexmodeToken: String,
                             @SerializedName("media_id")  var mediaId: String)
}
