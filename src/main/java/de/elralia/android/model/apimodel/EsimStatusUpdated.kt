/*
 * Wraps one EsimStatusData under the JSON key data and parcels it as a single nested Parcelable.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class EsimStatusUpdated(@SerializedName("data") @Expose val data: EsimStatusData) : RequestData(){

    class EsimStatusUpdatedCreator : Parcelable.Creator<EsimStatusUpdated> {
        override fun createFromParcel(parcel: Parcel): EsimStatusUpdated {
            // readParcelable resolves the nested type through this class's class loader. The !!
            // makes a null entry throw instead of building a wrapper around null.
            return EsimStatusUpdated(parcel.readParcelable<EsimStatusData>(EsimStatusUpdated::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<EsimStatusUpdated?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EsimStatusUpdated> = EsimStatusUpdatedCreator()
    }
}
