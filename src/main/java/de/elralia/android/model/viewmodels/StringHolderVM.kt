/*
 * Wraps one nullable string as a Parcelable view model. writeToParcel writes only value, and the
 * creator rebuilds an instance from a single readString, so a null value comes back as null.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class StringHolderVM(var value: String?) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StringHolderVM> = StringHolderCreator()
    }

    class StringHolderCreator : Parcelable.Creator<StringHolderVM> {
        override fun createFromParcel(`in`: Parcel): StringHolderVM {
            return StringHolderVM(`in`.readString())
        }

        override fun newArray(size: Int): Array<StringHolderVM?> {
            return arrayOfNulls(size)
        }
    }
}
