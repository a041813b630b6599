/*
 * Carries an optional Margin through a Parcel. writeToParcel writes a presence flag and, if a
 * margin is set, the margin's constant name. GDPRLineVMCreator reads the flag and hands the rest
 * to Margin.CREATOR, which turns the name back into a constant.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable

class GDPRLineVM(var margin: Margin?) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcels itself by constant name, so renaming a constant stops a parcel that holds the old
     * name from being read.
     */
    enum class Margin() : Parcelable {

        TOP, NONE, BOTTOM;

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        class MarginCreator : Parcelable.Creator<Margin> {
            override fun createFromParcel(parcel: Parcel): Margin {
                // A name other than TOP, NONE or BOTTOM makes valueOf throw
                // IllegalArgumentException, and a null string makes the !! throw.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Margin?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Margin> = MarginCreator()
        }

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A leading 0/1 marks whether a margin follows
        if (margin == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            margin!!.writeToParcel(out, flags)
        }
    }

    class GDPRLineVMCreator : Parcelable.Creator<GDPRLineVM> {
        override fun createFromParcel(parcel: Parcel): GDPRLineVM {
            var margin: Margin? = null
            if (parcel.readInt() != 0) {
                // The flag has already been consumed, so the parcel now points at the margin's
                // name string.
                margin = Margin.CREATOR.createFromParcel(parcel)
            }
            return GDPRLineVM(margin)
        }

        override fun newArray(size: Int): Array<GDPRLineVM?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<GDPRLineVM> = GDPRLineVMCreator()
    }
}
