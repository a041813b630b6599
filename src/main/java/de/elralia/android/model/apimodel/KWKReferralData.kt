/*
 * Gathers the referral state: an optional eligibility record, the list of current bookings, and
 * two counters kept as strings. writeToParcel lays these out as a presence flag with the
 * eligibility fields, then a booking count followed by each booking's fields, then the two
 * strings. ReferralDataCreator reads the same sequence back and hands off to the nested classes'
 * CREATORs. The nested records write no markers of their own, so their field order is part of this
 * layout.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
@ApiModel
@StabilityInferred(parameters = 0)
data class KWKReferralData(
    @Expose
    @SerializedName("friend_referral_eligibility")
    var friendReferralEligibility: KWKFriendReferralEligibility? = null,

    @Expose
    @SerializedName("current_referral_bookings")
    var referralBookingsList: List<KWKCurrentReferralBookings> = emptyList(),

    @Expose
    @SerializedName("total_available_referrals")
    var totalAvailableReferrals: String? = null,

    @Expose
    @SerializedName("used_referrals")
    var usedReferrals: String? = null
) : RequestData() {


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write friendReferralEligibility as Parcelable if not null
        parcel.apply {
            // A leading 0 or 1 marks whether eligibility fields follow, so the reader can return
            // null without consuming any of them.
            if (friendReferralEligibility == null) {
                writeInt(0)
            } else {
                writeInt(1)
                friendReferralEligibility?.writeToParcel(this, flags)
            }
        }

        // Write referralBookingsList
        parcel.writeInt(referralBookingsList.size)
        // The count comes before the items so the reader knows how many bookings to rebuild, and
        // an empty list writes only 0. For example, two bookings produce 2 followed by eight
        // strings.
        referralBookingsList.forEach { booking ->
            booking.writeToParcel(parcel, flags)
        }

        // Write totalAvailableReferrals and usedReferrals
        parcel.apply {
            writeString(totalAvailableReferrals)
            writeString(usedReferrals)
        }
    }

    class ReferralDataCreator : Parcelable.Creator<KWKReferralData?> {
        override fun createFromParcel(parcel: Parcel): KWKReferralData {
            // Read friendReferralEligibility
            val friendReferralEligibility = if (parcel.readInt() == 0) {
                null
            } else {
                KWKFriendReferralEligibility.CREATOR.createFromParcel(parcel)
            }

            // Read referralBookingsList
            val bookingsSize = parcel.readInt()
            val referralBookingsList =
                ArrayList<KWKCurrentReferralBookings>(bookingsSize).apply {
                    for (i in 0 until bookingsSize) {
                        add(KWKCurrentReferralBookings.CREATOR.createFromParcel(parcel))
                    }
                }

            // Read totalAvailableReferrals and usedReferrals
            val totalAvailableReferrals: String? = parcel.readString()
            val usedReferrals: String? = parcel.readString()

            return KWKReferralData(
                friendReferralEligibility,
                referralBookingsList,
                totalAvailableReferrals,
                usedReferrals
            )
        }

        override fun newArray(size: Int): Array<KWKReferralData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KWKReferralData?> = ReferralDataCreator()
    }
}
