/*
 * Holds a tariff feature's headline, subline and copy texts, filled by Gson from JSON and passed
 * between Android components as a Parcelable. The three strings are written and read back in one
 * fixed order.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class TariffFeatureData(
    @field:Expose
    @field:SerializedName("headline")
    val headline: String,
    @field:Expose
    @field:SerializedName("subline")
    val subline: String,
    @field:Expose
    @field:SerializedName("copy")
    val copy: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order must match createFromParcel; swapping two writes would swap those texts on the
     * receiving side.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(headline)
        out.writeString(subline)
        out.writeString(copy)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TariffFeatureData> = object : Parcelable.Creator<TariffFeatureData> {

            override fun createFromParcel(parcel: Parcel): TariffFeatureData {
                // The !! checks throw a NullPointerException if the parcel holds a null or runs
                // out of strings.
                return TariffFeatureData(
                    parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<TariffFeatureData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
