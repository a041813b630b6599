/*
 * A stateless Parcelable view model whose parcel form is a single int 1. The creator reads that
 * int, discards it and returns a fresh instance.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class FlagVM : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FlagVM> = FlagCreator()
    }

    class FlagCreator : Parcelable.Creator<FlagVM> {
        override fun createFromParcel(`in`: Parcel): FlagVM {
            // Consumes the int written by writeToParcel so that later reads from the same Parcel
            // start at the right position.
            `in`.readInt()
            return FlagVM()
        }

        override fun newArray(size: Int): Array<FlagVM?> {
            return arrayOfNulls(size)
        }
    }
}
