/*
 * Carries a list entry's id, texts and nullable enabled flag across a Parcel, writing and reading
 * the fields in the same order.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class EntryItem(var id: Int, var title: String?, var subtitle: String?, var note: String?, var enabled: Boolean?) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(id)
            writeString(title)
            writeString(subtitle)
            writeString(note)
            // A nullable Boolean takes one or two ints: null writes just 0; otherwise the inner
            // writeInt(1) runs first as a presence marker, then the outer call writes 1 or 0, so
            // false gives 1, 0.
            writeInt(enabled?.let {
                writeInt(1)
                if (it) 1 else 0
            } ?: run { 0 })
        }
    }

    companion object CREATOR : Parcelable.Creator<EntryItem> {

        override fun createFromParcel(parcel: Parcel): EntryItem {
            // The presence int is read first; when it is 0 no second int is read and enabled stays
            // null.
            return EntryItem(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<EntryItem?> {
            return arrayOfNulls(size)
        }
    }
}
