/*
 * Wraps one Int as a Parcelable model: writeToParcel stores only that Int, and both the Parcel
 * constructor and BaseIntCreator read it back. Subclasses that add fields override writeToParcel
 * and supply their own CREATOR to match.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

open class BaseIntViewModel(open val value : Int) : ViewModelBase() {
    /**
     * Reads the single Int written by writeToParcel, and is reached from subclasses through
     * super(parcel).
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(value)
    }

    class BaseIntCreator : Parcelable.Creator<BaseIntViewModel> {
        override fun createFromParcel(parcel: Parcel): BaseIntViewModel {
            return BaseIntViewModel(parcel.readInt())
        }

        override fun newArray(size: Int): Array<BaseIntViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BaseIntViewModel> = BaseIntCreator()
    }
}
