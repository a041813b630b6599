/*
 * Holds two optional strings as one view model and parcels them first then second, the same order
 * the creator reads them back.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class TextPair constructor(
        val first: String?, val second: String?) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(first)
        dest.writeString(second)
    }

    class ParcelCreator : Parcelable.Creator<TextPair> {
        /**
         * Null strings survive the round trip, since both fields are nullable and are written as
         * Parcel strings.
         */
        override fun createFromParcel(source: Parcel): TextPair {
            return TextPair(source.readString(),
                    source.readString()
            )
        }

        override fun newArray(size: Int): Array<TextPair?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

}
