/*
 * Carries whether referring a friend is allowed and an optional reason, and moves both through a
 * Parcel in a fixed order: first the flag, then the reason.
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
data class KWKFriendReferralEligibility(
    @Expose
    @SerializedName("is_eligible_for_referral")
    var isEligibleForReferral: Boolean = false,

    @Expose
    @SerializedName("ineligibility_reason")
    var ineligibilityReason: String? = null
) : RequestData() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is written as an int, 1 for true and 0 for false. createFromParcel treats any
        // non-zero value as true.
        parcel.writeInt(if (isEligibleForReferral) 1 else 0)
        parcel.writeString(ineligibilityReason)
    }

    /**
     * KWKReferralData calls this CREATOR directly to rebuild an eligibility record it wrote
     * inline, after reading its own presence flag.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KWKFriendReferralEligibility?> =
            FriendReferralEligibilityCreator()
    }

    class FriendReferralEligibilityCreator : Parcelable.Creator<KWKFriendReferralEligibility?> {
        override fun createFromParcel(parcel: Parcel): KWKFriendReferralEligibility {
            val isEligible = parcel.readInt() != 0
            val reason: String? = parcel.readString()
            return KWKFriendReferralEligibility(isEligible, reason)
        }

        override fun newArray(size: Int): Array<KWKFriendReferralEligibility?> {
            return arrayOfNulls(size)
        }
    }
}
