/*
 * Holds an optional Loyalty that Gson reads from the "loyalty" key, and carries it between Android
 * components as a Parcelable. writeToParcel writes an int presence flag and then, only when
 * present, the Loyalty's own data; RewardCreator reads the flag first and calls Loyalty.CREATOR
 * only when it is set, so both sides must keep this order.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
class Reward(@field:com.google.gson.annotations.Expose
             @field:com.google.gson.annotations.SerializedName("loyalty")
             var loyalty: Loyalty? = null) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 marks a missing loyalty and nothing more is written for this field; a 1 means the
        // Loyalty's own data follows.
        if (loyalty == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            loyalty!!.writeToParcel(parcel, flags)
        }
    }

    class RewardCreator : Parcelable.Creator<Reward> {
        override fun createFromParcel(parcel: Parcel): Reward {
            // Any value other than 0 counts as present, so the flag must be followed by exactly
            // what Loyalty.writeToParcel produced.
            val isNull = parcel.readInt() == 0
            return Reward(
                if (isNull) {
                    null
                } else {
                    Loyalty.CREATOR.createFromParcel(parcel)
                },
            )
        }

        override fun newArray(size: Int): Array<Reward?> = arrayOfNulls<Reward?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Reward> = RewardCreator()
    }
}
