/*
 * Holds no data of its own and is parcelled as a single int marker; the creator reads that marker
 * back and discards it, then returns a new empty instance.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class BlankModel : ViewModelBase() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads exactly the one int that writeToParcel wrote, so the parcel position stays in step
     * with later values.
     */
    class ParcelCreator : Parcelable.Creator<BlankModel> {
        override fun createFromParcel(source: Parcel): BlankModel {
            source.readInt()
            return BlankModel()
        }

        override fun newArray(size: Int): Array<BlankModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
