/*
 * Holds one selectable label/value pair and moves it through a Parcel. LabeledChoiceCreator
 * rebuilds it by reading the fields in the same order that writeToParcel writes them.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

/**
 * Choice entity containing a [label], a [value] and a [selected] flag.
 */
class LabeledChoice(
    var label: String,
    var value: String?,
    var selected: Boolean
) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeString(value)
        // The Boolean is stored as an Int, 1 for true and 0 for false, and the creator treats any
        // nonzero value as true.
        out.writeInt(if (selected) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LabeledChoice> = LabeledChoiceCreator()
    }

    class LabeledChoiceCreator : Parcelable.Creator<LabeledChoice> {
        override fun createFromParcel(`in`: Parcel): LabeledChoice {
            return LabeledChoice(
                `in`.readString()!!,
                `in`.readString(),
                `in`.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LabeledChoice?> {
            return arrayOfNulls(size)
        }
    }
}
