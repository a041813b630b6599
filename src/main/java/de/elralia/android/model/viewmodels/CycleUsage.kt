/*
 * Holds one usage cycle's display values (title, text, maximum, amount left, unit, type) plus
 * UI-only label and highlight state, and moves them through an Android Parcel. The values are
 * copied out of the IndividualCycleData at construction, so later changes to that object do not
 * show here. The Parcel constructor and writeItem must keep the same field order: six cycle
 * fields, then the label, then the highlight byte.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.model.apimodel.IndividualCycleData

class CycleUsage(val cycleData: IndividualCycleData?, var highlighted: Boolean, var label: String?): ViewModelBase() {

    var title: String? = ""
    var textInfo: String? = ""
    var max = 0.0
    var left = 0.0
    var unit: String? = ""
    var type: String? = ""

    /**
     * Runs after every primary constructor call, including when the Parcel constructor delegates
     * with null cycleData; the defaults then stay until the parcel values overwrite them.
     */
    init {
        cycleData?.let {
            title = it.title
            textInfo = it.textInfo
            max = it.max
            left = it.left
            unit = it.unit
            type = it.type
        }
    }

    /**
     * cycleData itself is never written, so a restored item has null cycleData and only the copied
     * fields.
     */
    constructor(parcel: Parcel) : this(
        cycleData = null,
        label = null,
        highlighted = false
    ) {
        title = parcel.readString()
        textInfo = parcel.readString()
        max = parcel.readDouble()
        left = parcel.readDouble()
        unit = parcel.readString()
        type = parcel.readString()

        label = parcel.readString()
        // Any non-zero byte reads as true; writeItem writes only 1 or 0.
        highlighted = parcel.readByte() != 0.toByte()
    }

    companion object CREATOR : Parcelable.Creator<CycleUsage> {

        override fun createFromParcel(parcel: Parcel): CycleUsage {
            return CycleUsage(parcel)
        }

        override fun newArray(size: Int): Array<CycleUsage?> {
            return arrayOfNulls(size)
        }

        fun writeItem(item: CycleUsage, parcel: Parcel, flags: Int) {
            parcel.writeString(item.title)
            parcel.writeString(item.textInfo)
            parcel.writeDouble(item.max)
            parcel.writeDouble(item.left)
            parcel.writeString(item.unit)
            parcel.writeString(item.type)

            parcel.writeString(item.label)
            parcel.writeByte(if (item.highlighted) 1.toByte() else 0.toByte())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        writeItem(this, parcel, flags)
    }
}
