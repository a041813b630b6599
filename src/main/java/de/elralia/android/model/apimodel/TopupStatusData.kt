/*
 * Holds auto top-up settings, the available top-up amounts and the single payment types, all
 * parsed by Gson, and can be passed through a Parcel. writeToParcel and TopupStatusDataCreator
 * share one layout: status, amount, threshold, topup count, each topup, then the payment type
 * list.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class TopupStatusData(
    @Expose @SerializedName("auto_topup_status") val autoTopupStatus: String,
    @Expose @SerializedName("auto_topup_amount") val autoTopupAmount: Int,
    @Expose @SerializedName("auto_topup_threshold") val autoTopupThreshold: Int,
    @Expose @SerializedName("topups") val topups: MutableList<Int>,
    @Expose @SerializedName("single_payment_types") val paymentTypes: List<String>
) : RequestData(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(autoTopupStatus)
        parcel.writeInt(autoTopupAmount)
        parcel.writeInt(autoTopupThreshold)
        // The count comes first so the reader knows how many ints follow. For example, topups [5,
        // 10] are written as 2, 5, 10.
        parcel.writeInt(topups.size)
        for (topup in topups) parcel.writeInt(topup)
        parcel.writeStringList(paymentTypes)
    }

    class TopupStatusDataCreator : Parcelable.Creator<TopupStatusData> {
        override fun createFromParcel(parcel: Parcel): TopupStatusData {
            val autoTopupStatus = parcel.readString()
            val autoTopupAmount = parcel.readInt()
            val autoTopupThreshold = parcel.readInt()
            val topupCount = parcel.readInt()
            val topups = ArrayList<Int>(topupCount)
            repeat(topupCount) { topups.add(parcel.readInt()) }
            val paymentTypes = parcel.createStringArrayList()
            // If the parcel holds a null status or a null payment list, the non-null assertions
            // throw a NullPointerException instead of building the object.
            return TopupStatusData(autoTopupStatus!!, autoTopupAmount, autoTopupThreshold, topups, paymentTypes!!)
        }

        override fun newArray(size: Int): Array<TopupStatusData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopupStatusData> = TopupStatusDataCreator()
    }
}
