/*
 * Wraps a Callout's two text fields, plus a style id and a variant, so they can travel in a
 * Parcel. The primary constructor copies the texts from the callout. The Parcel constructor starts
 * from a null callout and then refills all four fields in the order writeToParcel wrote them.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.model.apimodel.Callout

class CalloutViewModel(val callout: Callout?): ViewModelBase() {
    var copy: String? = callout?.copy
    var secondaryCopy: String? = callout?.secondaryCopy
    var styleId: Int = 0
    var variant: Int = 0

    /**
     * These reads must stay in the same order and types as the writes in writeToParcel, or the
     * fields receive each other's values.
     */
    constructor(parcel: Parcel) : this(null) {
        copy = parcel.readString()
        secondaryCopy = parcel.readString()
        styleId = parcel.readInt()
        variant = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(copy)
        parcel.writeString(secondaryCopy)
        parcel.writeInt(styleId)
        parcel.writeInt(variant)
    }

    companion object CREATOR : Parcelable.Creator<CalloutViewModel> {
        override fun createFromParcel(parcel: Parcel): CalloutViewModel {
            return CalloutViewModel(parcel)
        }

        override fun newArray(size: Int): Array<CalloutViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
