/*
 * Wraps the list of banners Gson reads from the JSON key data and defines no Parcel code of its
 * own.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class MarketingBannerData(@Expose
                          @SerializedName("data")
                          val bannerList: ArrayList<SingleBannerData>) : RequestData()
