/*
 * Holds one current referral booking as four optional strings that Gson maps from JSON keys, and
 * copies it through a Parcel. writeToParcel and the creator handle the fields in one fixed order:
 * effectiveDate, activeFrom, status, then label. KWKReferralData embeds these records inline and
 * relies on that order.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
@Keep
@StabilityInferred(parameters = 0)
data class KWKCurrentReferralBookings(
    @Expose
    @SerializedName("effective_date")
    var effectiveDate: String? = null,

    @Expose
    @SerializedName("active_from")
    var activeFrom: String? = null,

    @Expose
    @SerializedName("status")
    var status: String? = null,

    @Expose
    @SerializedName("label")
    var label: String? = null

) : RequestData() {
    /**
     * Each nullable string goes through writeString, which also records null, so a null field
     * comes back as null on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(effectiveDate)
        parcel.writeString(activeFrom)
        parcel.writeString(status)
        parcel.writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KWKCurrentReferralBookings> =
            CurrentReferralBookingsCreator()
    }

    class CurrentReferralBookingsCreator : Parcelable.Creator<KWKCurrentReferralBookings> {
        override fun createFromParcel(parcel: Parcel): KWKCurrentReferralBookings {
            // The four readString results become constructor arguments from left to right,
            // matching the write order. A new field has to take the same position in both methods.
            return KWKCurrentReferralBookings(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<KWKCurrentReferralBookings?> {
            return arrayOfNulls(size)
        }
    }
}
