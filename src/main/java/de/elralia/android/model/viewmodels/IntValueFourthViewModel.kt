/*
 * Parcels one mutable Int the same way BaseIntViewModel does, but under its own CREATOR, so the
 * restored object keeps the IntValueFourthViewModel type.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class IntValueFourthViewModel(override var value: Int) : BaseIntViewModel(value) {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes the overriding var, so changes made after construction survive the parcel.
        out.writeInt(value)
    }

    class IntValueFourthCreator : Parcelable.Creator<IntValueFourthViewModel> {
        override fun createFromParcel(parcel: Parcel): IntValueFourthViewModel {
            return IntValueFourthViewModel(parcel.readInt())
        }

        override fun newArray(size: Int): Array<IntValueFourthViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<IntValueFourthViewModel> = IntValueFourthCreator()
    }
}
