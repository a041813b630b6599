/*
 * Adds a type string to the headline and subline fields of the Int model. writeToParcel writes
 * value, headline, subline and type, and HeadlineSublineCreator reads them back in that same
 * order.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class HeadlineSublineViewModel(
    override var value: Int,
    var headline: String = "",
    var subline: String = "",
    var type: String = ""
) : BaseIntViewModel(value) {

    /**
     * The field order here must match the creator's reads, so adding a field means changing both.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(value)
        out.writeString(headline)
        out.writeString(subline)
        out.writeString(type)
    }

    class HeadlineSublineCreator : Parcelable.Creator<HeadlineSublineViewModel> {
        override fun createFromParcel(parcel: Parcel): HeadlineSublineViewModel {
            // Each !! relies on the strings having been written from non-null properties.
            return HeadlineSublineViewModel(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<HeadlineSublineViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<HeadlineSublineViewModel> = HeadlineSublineCreator()
    }
}
