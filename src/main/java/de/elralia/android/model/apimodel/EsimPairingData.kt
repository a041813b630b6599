/*
 * Holds whether pairing can start and a cooldown integer, read from the JSON keys ready_to_pair
 * and cooldown and transferable as a Parcelable. Both fields have private setters, so only the
 * Parcel constructor assigns them.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class EsimPairingData : RequestData, Parcelable {

    @SerializedName("ready_to_pair")
    @Expose
    var isReadyToPair: Boolean
        private set

    @SerializedName("cooldown")
    @Expose
    var cooldown: Int
        private set

    constructor(parcel: Parcel) : super() {
        // The Boolean is written with writeValue, which tags its type, so it must be read with
        // readValue and cast. The reads follow the order of the writes.
        isReadyToPair = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        cooldown = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(isReadyToPair)
        parcel.writeInt(cooldown)
    }

    override fun describeContents(): Int {
        return 0
    }

    class EsimPairingDataCreator : Parcelable.Creator<EsimPairingData> {
        override fun createFromParcel(parcel: Parcel): EsimPairingData {
            return EsimPairingData(parcel)
        }

        override fun newArray(size: Int): Array<EsimPairingData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: EsimPairingDataCreator = EsimPairingDataCreator()
    }

}
