/*
 * Pairs a text with an optional typeface, optional color and an alignment int, and carries them
 * through a Parcel.
 */
package de.elralia.android.model.viewmodels

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

class TypefaceLabel(val text: String?, val typeface: Typeface?, val color: Int?, val alignment: Int) : ViewModelBase() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(text)
            // Only the typeface style is stored, -1 for none; on read a non-negative style becomes
            // Typeface.defaultFromStyle, so a custom font family is not kept.
            writeInt(typeface?.style ?: -1)
            // Null writes just 0; otherwise the inner writeInt(1) marks presence before the outer
            // call writes the color, so color 0 gives 1, 0.
            writeInt(color?.let {
                writeInt(1)
                it
            } ?: run { 0 })
            writeInt(alignment)
        }
    }

    companion object CREATOR : Parcelable.Creator<TypefaceLabel> {

        override fun createFromParcel(parcel: Parcel): TypefaceLabel {
            return TypefaceLabel(
                    parcel.readString(),
                    parcel.readInt().let { if (it < 0) null else Typeface.defaultFromStyle(it) },
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<TypefaceLabel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Both shorter constructors pass -1 as the alignment.
     */
    constructor(text: String?, fontId: Typeface?, fontSize: Int?) : this(text, fontId, fontSize, -1)
    constructor(text: String?) : this(text, null, null, -1)
}
