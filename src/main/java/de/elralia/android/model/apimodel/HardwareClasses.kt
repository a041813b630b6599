/*
 * Immutable name, value and type triple that can be carried in a Parcel. writeToParcel and
 * HardwareClassesCreator must agree on the field order.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class HardwareClasses(val name: String, val value: String, val type: String) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads back in the order name, value, type. Changing one side without
        // the other swaps the fields silently.
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HardwareClasses?> = HardwareClassesCreator()
    }

    internal class HardwareClassesCreator : Parcelable.Creator<HardwareClasses?> {
        override fun createFromParcel(parcel: Parcel): HardwareClasses {
            return HardwareClasses(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<HardwareClasses?> {
            return arrayOfNulls(size)
        }
    }
}
