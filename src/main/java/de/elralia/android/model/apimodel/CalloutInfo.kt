/*
 * Holds a callout's copy and headline texts, which Gson fills through private setters. Its
 * Parcelable form is what Callout uses when it parcels its calloutInfo.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class CalloutInfo : Parcelable {

    @Expose
    @SerializedName("copy")
    var copy: String? = null
        private set

    @Expose
    @SerializedName("headline")
    var headline: String? = null
        private set

    override fun describeContents(): Int {
        return 0
    }

    // Only a marker is parcelled; copy and headline are not kept
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalloutInfo> {
            override fun createFromParcel(parcel: Parcel): CalloutInfo {
                // The marker is read and discarded so the parcel position stays in step with
                // writeToParcel; the new instance has copy and headline null.
                parcel.readInt()
                return CalloutInfo()
            }

            override fun newArray(size: Int): Array<CalloutInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
