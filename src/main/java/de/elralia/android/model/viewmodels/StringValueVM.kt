/*
 * A Parcelable view model that holds a single nullable string, value. It is written with
 * writeString and restored by one readString, so null survives the round trip.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class StringValueVM(var value: String?) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StringValueVM> = StringValueCreator()
    }

    class StringValueCreator : Parcelable.Creator<StringValueVM> {
        override fun createFromParcel(`in`: Parcel): StringValueVM {
            return StringValueVM(`in`.readString())
        }

        override fun newArray(size: Int): Array<StringValueVM?> {
            return arrayOfNulls(size)
        }
    }
}
