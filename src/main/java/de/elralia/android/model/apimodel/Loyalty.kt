/*
 * Holds a customer's loyalty name and state, plus the level that Gson maps from the JSON key level
 * into a CustomerLevel. Unlike the request models, it implements Parcelable directly and stores
 * the level in the Parcel by its constant name.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class Loyalty(@Expose
              @SerializedName("name")
              var name: String,

              @Expose
              @SerializedName("state")
              var state: String,

              @Expose
              @SerializedName("level")
              val customerLevel: CustomerLevel) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(state)
        // createFromParcel turns this name back with CustomerLevel.valueOf, which throws
        // IllegalArgumentException if the name matches no constant.
        dest.writeString(customerLevel.name)
    }

    companion object CREATOR : Parcelable.Creator<Loyalty> {
        override fun createFromParcel(parcel: Parcel): Loyalty {
            return Loyalty(parcel.readString()!!, parcel.readString()!!, CustomerLevel.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<Loyalty?> {
            return arrayOfNulls(size)
        }
    }
}
