/*
 * Holds one cancellation reason, a key and its description text, read by Gson and passed between
 * Android components as a Parcelable.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class CancellationReasonData(
    @Expose
    @SerializedName("reason_key")
    var reasonKey: String,
    @Expose
    @SerializedName("description")
    var desc: String
) : Parcelable {

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(reasonKey)
        dest.writeString(desc)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CancellationReasonData> =
            object : Parcelable.Creator<CancellationReasonData> {
                override fun createFromParcel(parcel: Parcel): CancellationReasonData {
                    // Reads reasonKey and then desc, the order writeToParcel writes them; !!
                    // throws if either string was written as null, which the non-null properties
                    // rule out.
                    return CancellationReasonData(parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<CancellationReasonData?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
