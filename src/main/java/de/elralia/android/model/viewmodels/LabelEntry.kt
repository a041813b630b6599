/*
 * Carries a keyed label with an optional hint and an active flag across a Parcel; writeToParcel
 * and createFromParcel share the order of three strings followed by one int.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class LabelEntry(var key: String?, var label: String?, var hint: String?, var active: Boolean) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(key)
            writeString(label)
            writeString(hint)
            // The Boolean goes as an int, 1 or 0; on read any non-zero value counts as active.
            writeInt(if (active) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<LabelEntry> {

        override fun createFromParcel(parcel: Parcel): LabelEntry {
            return LabelEntry(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<LabelEntry?> {
            return arrayOfNulls(size)
        }
    }
}
