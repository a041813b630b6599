/*
 * Wraps one non-null text and moves it through a Parcel as a single string. StringValueCreator
 * reads that string back and passes it to the only constructor.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class StringValueViewModel : ViewModelBase {

    var text: String

    constructor(info: String) {
        this.text = info
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
    }

    class StringValueCreator : Parcelable.Creator<StringValueViewModel> {
        override fun createFromParcel(parcel: Parcel): StringValueViewModel {
            // The !! holds because text is a non-null String, so a null was never written here.
            return StringValueViewModel(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<StringValueViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<StringValueViewModel> = StringValueCreator()
    }
}
