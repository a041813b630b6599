/*
 * Holds a label, a description and an order number and parcels them in that order. TeaserIdCreator
 * reads label, description and order back the same way. The companion also exposes four teaser id
 * strings.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class TeaserIdViewModel(
    var label: String?,
    var description: String?,
    var order: Int
) : ViewModelBase() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Both strings may be null, and readString returns null for them again.
        out.writeString(label)
        out.writeString(description)
        out.writeInt(order)
    }

    class TeaserIdCreator : Parcelable.Creator<TeaserIdViewModel> {
        override fun createFromParcel(parcel: Parcel): TeaserIdViewModel {
            return TeaserIdViewModel(parcel.readString(), parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<TeaserIdViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR : Parcelable.Creator<TeaserIdViewModel> = TeaserIdCreator()
        /**
         * These are vars, so any code can reassign them for every user of the companion.
         */
        var teaserIdSimCardStatus: String = "TEASER_ID_SIM_CARD_STATUS"
        var teaserId1: String = "TEASER_ID_1"
        var teaserId2: String = "TEASER_ID_2"
        var teaserId3: String = "TEASER_ID_3"
    }
}
