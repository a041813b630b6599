/*
 * Carries a single nullable text value for display, parcelled as one string that the creator reads
 * back.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class ValueModel constructor(var text: String?) : ViewModelBase() {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<ValueModel> {
        /**
         * A null text round-trips as null, because Parcel strings may be null.
         */
        override fun createFromParcel(source: Parcel) =
                ValueModel(source.readString())

        override fun newArray(size: Int) = arrayOfNulls<ValueModel>(size)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
