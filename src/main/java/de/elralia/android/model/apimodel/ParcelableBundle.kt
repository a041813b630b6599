/*
 * Wraps an integer code, an optional label and an optional Bundle so they can travel as one
 * Parcelable. writeToParcel and CREATOR both go through the shared serializer. It writes an int, a
 * string and a bundle, and reads them back in that same order through the private Parcel
 * constructor.
 */
package de.elralia.android.model.apimodel

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class ParcelableBundle(
    val code: Int = 0,
    val label: String? = null,
    val extras: Bundle? = null
) : Parcelable {

    /**
     * The argument order must match ParcelableBundleSerializer.write. The Bundle is read with the
     * class loader that loaded Bundle.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readBundle(Bundle::class.java.classLoader)
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        serializer.write(this, out, flags)
    }

    class ParcelableBundleSerializer {
        fun read(parcel: Parcel): ParcelableBundle = ParcelableBundle(parcel)

        fun write(data: ParcelableBundle, parcel: Parcel, flags: Int) {
            parcel.writeInt(data.code)
            parcel.writeString(data.label)
            parcel.writeBundle(data.extras)
        }
    }

    class ParcelableBundleCreator : Parcelable.Creator<ParcelableBundle> {
        override fun createFromParcel(parcel: Parcel): ParcelableBundle = serializer.read(parcel)

        override fun newArray(size: Int): Array<ParcelableBundle?> = arrayOfNulls(size)
    }

    companion object {
        private val serializer = ParcelableBundleSerializer()

        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableBundle> = ParcelableBundleCreator()
    }
}
