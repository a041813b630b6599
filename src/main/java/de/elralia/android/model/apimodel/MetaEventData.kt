/*
 * Holds a single event type string from the JSON key type and writes it to a Parcel as that one
 * string.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class MetaEventData(
    @Expose
    @SerializedName("type")
    val type: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<MetaEventData> {
        override fun createFromParcel(parcel: Parcel): MetaEventData {
            // Reads the one string back; !! throws if it was written as null.
            return MetaEventData(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MetaEventData?> {
            return arrayOfNulls(size)
        }
    }
}
