/*
 * Holds a labelled link with a tariff name and two flags, and parcels them as three strings
 * followed by two ints.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class LabeledLinkModel(var label: String = "", var url: String = "", var tariffName: String = "", var enabled: Boolean = false, var highlighted: Boolean = false) : ViewModelBase() {


    /**
     * The write order here must match the argument order in createFromParcel; the two booleans go
     * out as 1 or 0 because only ints are written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(url)
        dest.writeString(tariffName)
        dest.writeInt(if(enabled) 1 else 0)
        dest.writeInt(if(highlighted) 1 else 0)

    }

    override fun describeContents(): Int {
       return 0
    }

    class ParcelCreator : Parcelable.Creator<LabeledLinkModel> {
        /**
         * Any nonzero int reads back as true, so the 1 and 0 written above restore enabled and
         * highlighted.
         */
        override fun createFromParcel(source: Parcel) = LabeledLinkModel(source.readString(),
                source.readString(),
                source.readString(),
                source.readInt() != 0,
                source.readInt() != 0)

        override fun newArray(size: Int) = arrayOfNulls<LabeledLinkModel?>(size)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
