/*
 * Gson model for one banner, extending RequestData: type, url, tracking and section strings, promo
 * and image objects, tile texts, a tile price and a priority. Every field is nullable and stays
 * null when its key is missing, except that getPriority reports a missing priority as 0.
 */
package de.elralia.android.model.apimodel

import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
@StabilityInferred(parameters = 0)
class SingleBannerData : RequestData() {

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("url")
    var url: String? = null

    @Expose
    @SerializedName("tracking")
    var tracking: String? = null

    /**
     * Read from a JSON string array; null when the key is absent, not an empty array.
     */
    @Expose
    @SerializedName("sections")
    var sections: Array<String>? = null

    /**
     * Kept private so that reads go through getPriority, which replaces null with 0.
     */
    @Expose
    @SerializedName("priority")
    private var priority: Int? = null

    @Expose
    @SerializedName("promo")
    var bannerPromo: BannerPromo? = null

    @Expose
    @SerializedName("image")
    var bannerImage: ImageData? = null

    @Expose
    @SerializedName("tiles_img_lg")
    var bannerTilesLg: ImageData? = null

    @Expose
    @SerializedName("tiles_img_sm")
    var bannerTilesSm: ImageData? = null

    @Expose
    @SerializedName("color_scheme")
    var colorScheme: String? = null

    @Expose
    @SerializedName("tiles_txt_hl")
    var tilesHeadline: String? = null

    @Expose
    @SerializedName("tiles_txt_sl")
    var tilesSubline: String? = null

    @Expose
    @SerializedName("tiles_volume")
    var tilesVolume: String? = null

    @Expose
    @SerializedName("tiles_price_value")
    var tilesPriceValue: Int? = null

    @Expose
    @SerializedName("tiles_price_type")
    var tilesPriceType: String? = null

    @Expose
    @SerializedName("tiles_price_prefix")
    var tilesPricePrefix: String? = null

    /**
     * Never returns null despite its Int? type: for example, a banner without "priority" yields 0,
     * and one with priority 5 yields 5.
     */
    fun getPriority(): Int? {
        if (priority == null) {
            return 0
        }
        return priority!!
    }

    fun setPriority(priority: Int?) {
        this.priority = priority
    }
}
