/*
 * Carries one nullable string, value, through a Parcel. writeToParcel writes just that string, and
 * the creator passes the one string it reads straight into the constructor.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class StringWrapperVM(var value: String?) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StringWrapperVM> = StringWrapperCreator()
    }

    class StringWrapperCreator : Parcelable.Creator<StringWrapperVM> {
        override fun createFromParcel(`in`: Parcel): StringWrapperVM {
            return StringWrapperVM(`in`.readString())
        }

        override fun newArray(size: Int): Array<StringWrapperVM?> {
            return arrayOfNulls(size)
        }
    }
}
