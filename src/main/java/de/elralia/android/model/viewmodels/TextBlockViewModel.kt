/*
 * Extends the Int model with headline, subline, type and a Boolean. writeToParcel writes them in
 * that order and TextBlockCreator reads them back, so the two sequences must stay aligned.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class TextBlockViewModel(
    override var value: Int,
    var headline: String?,
    var subline: String?,
    var type: String?,
    var isFlag: Boolean
) : BaseIntViewModel(value) {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(value)
        out.writeString(headline)
        out.writeString(subline)
        out.writeString(type)
        // The flag is stored as 1 for true and 0 for false, and the creator treats any non-zero
        // Int as true.
        out.writeInt(if (isFlag) 1 else 0)
    }

    class TextBlockCreator : Parcelable.Creator<TextBlockViewModel> {
        override fun createFromParcel(parcel: Parcel): TextBlockViewModel {
            // The strings are read without !!, matching the nullable properties, so a null
            // headline, subline or type survives the round trip.
            return TextBlockViewModel(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TextBlockViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TextBlockViewModel> = TextBlockCreator()
    }
}
