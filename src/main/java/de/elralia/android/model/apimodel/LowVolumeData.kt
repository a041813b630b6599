/*
 * Holds the low-volume state: a flag, a cooldown count and a tariff option id, mapped by Gson and
 * carried in a Parcel. The flag and cooldown are both Ints, so a mismatch between writer and
 * reader order would go unnoticed rather than fail.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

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
: RequestData(), Parcelable {

    /**
     * Writes the flag as 1 or 0, then cooldown, then tariffOptionId, in the order createFromParcel
     * reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isLowVolume) { 1 } else { 0 })
        parcel.writeInt(cooldown)
        parcel.writeString(tariffOptionId)
    }

    companion object CREATOR : Parcelable.Creator<LowVolumeData> {
        override fun createFromParcel(parcel: Parcel): LowVolumeData {
            // A nonzero first Int becomes true, the second Int is cooldown, and a null
            // tariffOptionId string throws through !!.
            return LowVolumeData(parcel.readInt() != 0, parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LowVolumeData?> {
            return arrayOfNulls(size)
        }
    }
}
