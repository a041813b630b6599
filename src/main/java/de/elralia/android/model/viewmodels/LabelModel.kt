/*
 * Wraps one label string for display and carries it through a Parcel by writing and reading that
 * single string.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class LabelModel(var label: String) : ViewModelBase() {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds the model from the one string written by writeToParcel, in the same position.
     */
    class ParcelCreator : Parcelable.Creator<LabelModel> {
        override fun createFromParcel(source: Parcel) =
                LabelModel(source.readString())

        override fun newArray(size: Int) = arrayOfNulls<LabelModel?>(size)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

}
