/*
 * Parcels one mutable Int through its own CREATOR, so what comes out of a Parcel is again an
 * IntValueSecondViewModel and not the base type.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class IntValueSecondViewModel (override var value : Int) : BaseIntViewModel(value) {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The overriding var is written, so any value assigned after construction is kept.
        out.writeInt(value)
    }

    class IntValueSecondCreator : Parcelable.Creator<IntValueSecondViewModel> {
        override fun createFromParcel(parcel: Parcel): IntValueSecondViewModel {
            return IntValueSecondViewModel(parcel.readInt())
        }

        override fun newArray(size: Int): Array<IntValueSecondViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<IntValueSecondViewModel> = IntValueSecondCreator()
    }

}
