/*
 * A Parcelable view model without state, written as one int 1. The creator skips that int and
 * builds a new instance.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class MarkerVM : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MarkerVM> = MarkerCreator()
    }

    class MarkerCreator : Parcelable.Creator<MarkerVM> {
        override fun createFromParcel(`in`: Parcel): MarkerVM {
            // Reading the placeholder keeps the Parcel position in step with what writeToParcel
            // wrote.
            `in`.readInt()
            return MarkerVM()
        }

        override fun newArray(size: Int): Array<MarkerVM?> {
            return arrayOfNulls(size)
        }
    }
}
