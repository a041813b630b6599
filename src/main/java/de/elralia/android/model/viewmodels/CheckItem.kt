/*
 * Holds a labelled, counted entry with a checked state and parcels it as a string, an int and a
 * 1/0 int. CheckItemCreator reads those values back positionally in the same order.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class CheckItem(
    val label: String?,
    val count: Int,
    var isChecked: Boolean
) : ViewModelBase() {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeInt(count)
        out.writeInt((if (isChecked) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    class CheckItemCreator : Parcelable.Creator<CheckItem> {
        override fun createFromParcel(parcel: Parcel): CheckItem {
            // The arguments are positional, so their order here is the read order and must match
            // writeToParcel.
            return CheckItem(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CheckItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckItem> = CheckItemCreator()
    }
}
