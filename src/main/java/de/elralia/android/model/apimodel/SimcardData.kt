/*
 * Describes one SIM card as parsed by Gson (passivation flags, SIM type, status and eSIM status)
 * and carries it between Android components as a Parcelable. writeToParcel and SimcardCreator must
 * handle the five values in the same order: two booleans as ints, then two strings, then the
 * nested EsimStatusData.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
class SimcardData(
    @field:com.google.gson.annotations.Expose
    @field:com.google.gson.annotations.SerializedName("passivated")
    var isPassivated: Boolean,
    @field:com.google.gson.annotations.Expose
    @field:com.google.gson.annotations.SerializedName("passivateable")
    var isPassivateable: Boolean,
    @field:com.google.gson.annotations.Expose
    @field:com.google.gson.annotations.SerializedName("sim_type")
    var simType: String,
    @field:com.google.gson.annotations.Expose
    @field:com.google.gson.annotations.SerializedName("status")
    val status: String,
    @field:com.google.gson.annotations.SerializedName("esim_status")
    var esimStatus: EsimStatusData
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each flag is written as 1 or 0; the reader treats any nonzero int as true.
        parcel.writeInt(if (isPassivated) 1 else 0)
        parcel.writeInt(if (isPassivateable) 1 else 0)
        parcel.writeString(simType)
        parcel.writeString(status)
        // writeParcelable also writes the class name, so the reader needs a class loader that can
        // find EsimStatusData; the creator passes this class's loader.
        parcel.writeParcelable(esimStatus, flags)
    }

    class SimcardCreator : Parcelable.Creator<SimcardData> {
        /**
         * The !! calls throw if either string was written as null, and the cast throws if the
         * nested Parcelable comes back null or is not an EsimStatusData.
         */
        override fun createFromParcel(parcel: Parcel): SimcardData =
            SimcardData(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable<Parcelable>(SimcardData::class.java.classLoader) as EsimStatusData
            )

        override fun newArray(size: Int): Array<SimcardData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimcardData> = SimcardCreator()
    }
}
