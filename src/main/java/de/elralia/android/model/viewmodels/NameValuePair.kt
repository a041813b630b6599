/*
 * Holds a nullable name and value and moves them through a Parcel as two strings, name first.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class NameValuePair(var name: String?, var value: String?) : ViewModelBase() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<NameValuePair> {

        override fun createFromParcel(parcel: Parcel): NameValuePair {
            // Kotlin evaluates arguments left to right, so the first string read becomes the name,
            // matching the write order.
            return NameValuePair(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<NameValuePair?> {
            return arrayOfNulls(size)
        }
    }
}
