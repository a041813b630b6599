/*
 * Stores one mutable Int in a Parcel and restores it through IntValueThirdCreator, which keeps the
 * IntValueThirdViewModel type.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class IntValueThirdViewModel(override var value: Int) : BaseIntViewModel(value) {
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes the current value of the overriding var, not the value given to the base
        // constructor.
        out.writeInt(value)
    }

    class IntValueThirdCreator : Parcelable.Creator<IntValueThirdViewModel> {
        override fun createFromParcel(parcel: Parcel): IntValueThirdViewModel {
            return IntValueThirdViewModel(parcel.readInt())
        }

        override fun newArray(size: Int): Array<IntValueThirdViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<IntValueThirdViewModel> = IntValueThirdCreator()
    }
}
