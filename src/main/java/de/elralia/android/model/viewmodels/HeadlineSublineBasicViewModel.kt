/*
 * Extends the Int model with a headline and a subline. writeToParcel writes value, headline and
 * subline in that order, and HeadlineSublineBasicCreator reads them back the same way.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class HeadlineSublineBasicViewModel(
    override var value: Int,
    var headline: String = "",
    var subline: String = ""
) : BaseIntViewModel(value) {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This is the overriding var, so the current value is written rather than the one passed
        // to the base constructor.
        out.writeInt(value)
        out.writeString(headline)
        out.writeString(subline)
    }

    class HeadlineSublineBasicCreator : Parcelable.Creator<HeadlineSublineBasicViewModel> {
        override fun createFromParcel(parcel: Parcel): HeadlineSublineBasicViewModel {
            // Each !! holds because both strings were written from non-null properties.
            return HeadlineSublineBasicViewModel(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<HeadlineSublineBasicViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<HeadlineSublineBasicViewModel> = HeadlineSublineBasicCreator()
    }
}
