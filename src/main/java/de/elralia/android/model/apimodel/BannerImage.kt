/*
 * Holds a banner's url and src strings, read by Gson and parcelled as two strings in that order.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class BannerImage(
    @Expose
    @SerializedName("url")
    val url: String,
    @Expose
    @SerializedName("src")
    val src: String
) : Parcelable, RequestData() {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(src)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerImage> =
            object : Parcelable.Creator<BannerImage> {
                override fun createFromParcel(parcel: Parcel): BannerImage {
                    // readString()!! throws if a null string is read; writeToParcel writes only
                    // the two non-null properties, so a parcel it produced yields url and then
                    // src.
                    return BannerImage(
                        parcel.readString()!!, parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<BannerImage?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
