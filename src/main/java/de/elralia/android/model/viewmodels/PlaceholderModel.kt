/*
 * Carries no fields and is parcelled as one int marker; the creator consumes that marker and hands
 * back a fresh instance, so any two restored placeholders are alike.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class PlaceholderModel : ViewModelBase() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<PlaceholderModel> {
        /**
         * Reading the marker keeps the parcel aligned for whatever follows it.
         */
        override fun createFromParcel(source: Parcel): PlaceholderModel {
            source.readInt()
            return PlaceholderModel()
        }

        override fun newArray(size: Int): Array<PlaceholderModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
