/*
 * Holds a labelled, counted entry with an optional URL and an enabled flag, and parcels it as
 * string, int, string and 1/0 int. TextItemCreator reads those values back positionally in that
 * order.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class TextItem(
    var label: String?,
    val count: Int,
    val url: String?,
    var isEnabled: Boolean = false
) : ViewModelBase() {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeInt(count)
        out.writeString(url)
        out.writeInt((if (isEnabled) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    class TextItemCreator : Parcelable.Creator<TextItem> {
        override fun createFromParcel(parcel: Parcel): TextItem {
            // isEnabled is read explicitly here, so its constructor default of false never applies
            // to a restored item.
            return TextItem(
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TextItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextItem> = TextItemCreator()
    }
}
