/*
 * Describes one choosable option, identified by hash and key, with a label, optional description
 * and mutable selected flag, carried through a Parcel in declaration order.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class SelectableItem(val hash: String, val key: String, val label: String, val description: String?, var selected: Boolean) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(hash)
        out.writeString(key)
        out.writeString(label)
        out.writeString(description)
        out.writeInt(if (selected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SelectableItem> {

        /**
         * The three non-null strings are read with !!, which throws if the parcel holds null
         * there; the constructor types keep them non-null when written.
         */
        override fun createFromParcel(parcel: Parcel): SelectableItem = with(parcel) {
            SelectableItem(
                readString()!!,
                readString()!!,
                readString()!!,
                readString(),
                readInt() != 0)
        }

        override fun newArray(size: Int): Array<SelectableItem?> {
            return arrayOfNulls(size)
        }
    }
}
