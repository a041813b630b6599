/*
 * A Parcelable view model that carries a label, a value and an enabled flag, written as two
 * strings followed by an int.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class StringPairFlagVM(var label: String?, var value: String?, var enabled: Boolean) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeString(value)
        // The Boolean is stored as 1 or 0, and the creator turns any non-zero int back into true.
        out.writeInt((if (enabled) 1 else 0))
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StringPairFlagVM> = StringPairFlagCreator()
    }

    class StringPairFlagCreator : Parcelable.Creator<StringPairFlagVM> {
        override fun createFromParcel(`in`: Parcel): StringPairFlagVM {
            // Arguments are evaluated left to right, so the reads follow the write order of label,
            // value and flag.
            return StringPairFlagVM(`in`.readString(), `in`.readString(), `in`.readInt() != 0)
        }

        override fun newArray(size: Int): Array<StringPairFlagVM?> {
            return arrayOfNulls(size)
        }
    }
}
