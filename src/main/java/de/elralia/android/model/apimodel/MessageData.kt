/*
 * Describes a message with a type, link, headline, body text and dialog buttons, read by Gson and
 * stored in a Parcel. The buttons go in as a count followed by each button's own writeToParcel
 * output. createFromParcel reads the count, then builds that many buttons through
 * DialogButtonData.CREATOR. Both sides therefore rely on DialogButtonData reading exactly what it
 * writes.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class MessageData(
    @Expose
    @SerializedName("type")
    val type: String,

    @Expose
    @SerializedName("uri")
    val url: String,

    @Expose
    @SerializedName("headline")
    val headline: String,

    @Expose
    @SerializedName("copy")
    val copy: String,

    @Expose
    @SerializedName("buttons")
    val buttons: ArrayList<DialogButtonData>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(url)
        dest.writeString(headline)
        dest.writeString(copy)
        // The count tells the reader where the list ends; for 2 buttons the parcel holds the Int
        // 2, then both buttons back to back.
        dest.writeInt(buttons.size)
        buttons.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<MessageData> {
        override fun createFromParcel(parcel: Parcel): MessageData {
            return MessageData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!, parcel.readInt().let { size -> ArrayList<DialogButtonData>(size).apply { repeat(size) { add(DialogButtonData.CREATOR.createFromParcel(parcel)) } }
            })
        }

        override fun newArray(size: Int): Array<MessageData?> {
            return arrayOfNulls(size)
        }
    }
}
