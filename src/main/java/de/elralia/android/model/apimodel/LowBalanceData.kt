/*
 * Holds the low-balance state: a flag, a cooldown count and a booking date string. Writer and
 * reader share the order flag, cooldown, date. Swapping the two Int writes would not fail, but it
 * would silently mix up flag and cooldown.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class LowBalanceData(@Expose
                     @SerializedName("low_balance")
                     var isLowBalance: Boolean,
                     @Expose
                     @SerializedName("cooldown")
                     var cooldown: Int,
                     @Expose
                     @SerializedName("booking_date")
                     var bookingDate: String) : RequestData(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isLowBalance) { 1 } else { 0 })
        parcel.writeInt(cooldown)
        parcel.writeString(bookingDate)
    }

    companion object CREATOR : Parcelable.Creator<LowBalanceData> {
        override fun createFromParcel(parcel: Parcel): LowBalanceData {
            // The first Int is the flag, nonzero meaning true, and the second is cooldown as
            // written. The string must not be null, or !! throws.
            return LowBalanceData(parcel.readInt() != 0, parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LowBalanceData?> {
            return arrayOfNulls(size)
        }
    }


}
