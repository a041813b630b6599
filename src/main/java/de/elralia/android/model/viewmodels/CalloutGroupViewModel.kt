/*
 * Holds a text and up to three optional Callout objects and moves them through a Parcel.
 * writeToParcel writes the text, then for each callout slot a presence flag followed by that
 * callout's own data. CalloutGroupCreator reads everything back in exactly that order, so the
 * writer and the creator must change together.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.model.apimodel.Callout

class CalloutGroupViewModel(
    var text: String? = "",
    var firstCallout: Callout? = null,
    var secondCallout: Callout? = null,
    var thirdCallout: Callout? = null
) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // No flag is needed for text: a null written here comes back as null from readString.
        out.writeString(text)
        // Each callout is preceded by a 0/1 flag telling whether it is present
        if (firstCallout == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Callout writes its own fields here. Reading relies on Callout.CREATOR consuming
            // exactly those values; otherwise the next flag is read from the wrong position.
            firstCallout?.writeToParcel(out, flags)
        }
        if (secondCallout == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            secondCallout?.writeToParcel(out, flags)
        }
        if (thirdCallout == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            thirdCallout?.writeToParcel(out, flags)
        }
    }

    class CalloutGroupCreator : Parcelable.Creator<CalloutGroupViewModel> {
        override fun createFromParcel(parcel: Parcel): CalloutGroupViewModel {
            var firstCallout: Callout? = null
            var secondCallout: Callout? = null
            var thirdCallout: Callout? = null
            val text = parcel.readString()
            // Any non-zero flag counts as present, so a slot written with 0 stays null.
            if (parcel.readInt() != 0) {
                firstCallout = Callout.CREATOR.createFromParcel(parcel)
            }
            if (parcel.readInt() != 0) {
                secondCallout = Callout.CREATOR.createFromParcel(parcel)
            }
            if (parcel.readInt() != 0) {
                thirdCallout = Callout.CREATOR.createFromParcel(parcel)
            }
            return CalloutGroupViewModel(text, firstCallout, secondCallout, thirdCallout)
        }

        override fun newArray(size: Int): Array<CalloutGroupViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CalloutGroupViewModel> = CalloutGroupCreator()
    }
}
