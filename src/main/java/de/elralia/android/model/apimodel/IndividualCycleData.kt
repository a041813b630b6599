/*
 * Usage cycle record mapped from JSON and made Parcelable so it can pass between Android
 * components. writeToParcel writes the fields in constructor order, and IndividualCycleDataCreator
 * reads them back in that same order. Nothing but that shared order ties the two together.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class IndividualCycleData(
    @Expose @SerializedName("type") val type: String,
    @Expose @SerializedName("unit") val unit: String,
    @Expose @SerializedName("max") val max: Double,
    @Expose @SerializedName("left") val left: Double,
    @Expose @SerializedName("title") val title: String,
    @Expose @SerializedName("text_info") val textInfo: String,
    @Expose @SerializedName("expiration_date_time") val date: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The doubles sit between the strings, so order matters here. Writing left before max would
     * swap the two numbers on read without any error.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(unit)
        parcel.writeDouble(max)
        parcel.writeDouble(left)
        parcel.writeString(title)
        parcel.writeString(textInfo)
        parcel.writeString(date)
    }

    class IndividualCycleDataCreator : Parcelable.Creator<IndividualCycleData> {

        override fun createFromParcel(parcel: Parcel): IndividualCycleData {
            // Every string read is asserted non-null, so a null string field fails here with a
            // NullPointerException.
            return IndividualCycleData(parcel.readString()!!, parcel.readString()!!, parcel.readDouble(),
                parcel.readDouble(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<IndividualCycleData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<IndividualCycleData> = IndividualCycleDataCreator()
    }

}
