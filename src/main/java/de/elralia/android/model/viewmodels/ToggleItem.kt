/*
 * Holds a labelled, counted entry with an enabled switch state and parcels it as a string, an int
 * and a 1/0 int. ToggleItemCreator rebuilds the item from those three reads in the same order.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class ToggleItem(
    val label: String?,
    val count: Int,
    var enabled: Boolean
) : ViewModelBase() {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeInt(count)
        out.writeInt((if (enabled) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    class ToggleItemCreator : Parcelable.Creator<ToggleItem> {
        override fun createFromParcel(parcel: Parcel): ToggleItem {
            return ToggleItem(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ToggleItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToggleItem> = ToggleItemCreator()
    }
}
