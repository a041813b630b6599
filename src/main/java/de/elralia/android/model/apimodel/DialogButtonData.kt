/*
 * A dialog button's title, URL and external flag, mapped from JSON by Gson and passed between
 * components as a Parcelable. Writing and reading follow the same three-step order.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class DialogButtonData(
    @Expose @SerializedName("title") var title: String,
    @Expose @SerializedName("url") var url: String,
    @Expose @SerializedName("external") var isExternal: Boolean
) : Parcelable{
    /**
     * Reads title, url, then the flag, matching writeToParcel. A non-zero int becomes true.
     */
    class DialogButtonDataCreator : Parcelable.Creator<DialogButtonData> {
        override fun createFromParcel(parcel: Parcel): DialogButtonData {
            return DialogButtonData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DialogButtonData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The Boolean is written as 1 or 0, because this encoding stores it as an int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeInt(if (isExternal) 1 else 0)
    }

    /**
     * Returns 0 because no field carries file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * The static CREATOR field is how Android finds this creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DialogButtonData> = DialogButtonDataCreator()
    }

}
