/*
 * Holds an integer amount paired with an optional unit string, read from JSON by Gson and passed
 * between Android components as a Parcelable. The creator reads the int and then the string, the
 * same order writeToParcel writes them.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class DurationData(
    @SerializedName("amount")
    @Expose
    val amount: Int,
    @SerializedName("unit")
    @Expose
    val unit: String?,
) : Parcelable {


    class DurationDataCreator : Parcelable.Creator<DurationData> {
        override fun createFromParcel(parcel: Parcel): DurationData {
            // A null unit written by writeString comes back as null, which matches the nullable
            // field.
            return DurationData(parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<DurationData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
        parcel.writeString(unit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DurationData> = DurationDataCreator()
    }

}
