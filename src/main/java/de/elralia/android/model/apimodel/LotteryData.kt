/*
 * Holds a lottery entry's id and the flag Gson maps from the JSON key blank. Both go into a Parcel
 * as a string followed by a 1 or 0 Int.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class LotteryData(
    @Expose
    @SerializedName("id")
    val id: String, @Expose
    @SerializedName("blank")
    val isLoosing: Boolean) : RequestData(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(if (isLoosing)
            1
        else
            0)
    }

    companion object CREATOR : Parcelable.Creator<LotteryData> {
        override fun createFromParcel(parcel: Parcel): LotteryData {
            // Reads in write order; any nonzero Int makes isLoosing true, so 1 gives true and 0
            // gives false.
            return LotteryData(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<LotteryData?> {
            return arrayOfNulls(size)
        }
    }
}
