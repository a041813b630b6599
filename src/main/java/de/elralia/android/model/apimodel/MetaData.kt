/*
 * Bundles the lists Gson reads from the keys messages and events into one Parcel. Each list is
 * written as its size followed by its elements, messages first. createFromParcel reads them in
 * that same order and hands each element to the MessageData or MetaEventData creator.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class MetaData(
    @Expose
    @SerializedName("messages")
    val messages: ArrayList<MessageData>,

    @Expose
    @SerializedName("events")
    val events: ArrayList<MetaEventData>) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(messages.size)
        messages.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(events.size)
        events.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<MetaData> {
        override fun createFromParcel(parcel: Parcel): MetaData {
            // Kotlin evaluates arguments left to right, so the messages block consumes its count
            // and entries before the events count is read. For 1 message and 0 events the parcel
            // reads as 1, one message, then 0.
            return MetaData(parcel.readInt().let { size ->
                ArrayList<MessageData>(size).apply {
                    repeat(size) { add(MessageData.CREATOR.createFromParcel(parcel)) }
                }
            }, parcel.readInt().let { size ->
                ArrayList<MetaEventData>(size).apply {
                    repeat(size) { add(MetaEventData.CREATOR.createFromParcel(parcel)) }
                }
            })
        }

        override fun newArray(size: Int): Array<MetaData?> {
            return arrayOfNulls(size)
        }
    }
}
