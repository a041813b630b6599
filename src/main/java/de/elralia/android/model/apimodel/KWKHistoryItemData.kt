/*
 * Describes one referral history entry as seven optional strings keyed for Gson, and flattens it
 * to and from a Parcel. The write side and the read side both follow the declared field order,
 * from campaignId through label. KWKReferralHistoryData nests these entries by calling
 * writeToParcel and this CREATOR in a loop, so the field sequence here also fixes the layout of
 * the whole history list.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.SerializedName

@ApiModel
@StabilityInferred(parameters = 0)
class KWKHistoryItemData(
    @SerializedName("campaign_id") var campaignId: String? = null,
    @SerializedName("effective_date") var effectiveDate: String? = null,
    @SerializedName("booking_date") var bookingDate: String? = null,
    @SerializedName("active_from") val activeFrom: String? = null,
    @SerializedName("expiration_date") var expirationDate: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("label")
    var label: String? = null

) : RequestData() {
    /**
     * writeString records a null field as null instead of skipping it, so every entry always takes
     * exactly seven string slots.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(campaignId)
        dest.writeString(effectiveDate)
        dest.writeString(bookingDate)
        dest.writeString(activeFrom)
        dest.writeString(expirationDate)
        dest.writeString(status)
        dest.writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KWKHistoryItemData> = HistoryItemDataCreator()
    }

    class HistoryItemDataCreator : Parcelable.Creator<KWKHistoryItemData> {
        override fun createFromParcel(parcel: Parcel): KWKHistoryItemData {
            // Reading into locals makes the order of the readString calls explicit so it can be
            // checked against writeToParcel. All fields are strings, so swapping two lines would
            // quietly put one value into another field.
            val campaignId: String? = parcel.readString()
            val effectiveDate: String? = parcel.readString()
            val bookingDate: String? = parcel.readString()
            val activeFrom: String? = parcel.readString()
            val expirationDate: String? = parcel.readString()
            val status: String? = parcel.readString()
            val label: String? = parcel.readString()

            return KWKHistoryItemData(
                campaignId,
                effectiveDate,
                bookingDate,
                activeFrom,
                expirationDate,
                status,
                label
            )
        }

        override fun newArray(size: Int): Array<KWKHistoryItemData?> {
            return arrayOfNulls(size)
        }
    }
}
