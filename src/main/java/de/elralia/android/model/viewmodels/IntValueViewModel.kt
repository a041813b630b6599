/*
 * Moves one mutable Int through a Parcel and restores it as an IntValueViewModel through
 * IntValueCreator.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class IntValueViewModel(override var value: Int) : BaseIntViewModel(value) {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes the overriding var, so later assignments to value are what gets parcelled.
        out.writeInt(value)
    }

    class IntValueCreator : Parcelable.Creator<IntValueViewModel> {
        override fun createFromParcel(parcel: Parcel): IntValueViewModel {
            return IntValueViewModel(parcel.readInt())
        }

        override fun newArray(size: Int): Array<IntValueViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<IntValueViewModel> = IntValueCreator()
    }

}
