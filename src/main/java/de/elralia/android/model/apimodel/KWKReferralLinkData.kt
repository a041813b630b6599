/*
 * Holds a referral link and its token as strings that Gson maps from the keys referral_link and
 * referral_token, and writes both to a Parcel. Both strings default to empty.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
@Keep
data class KWKReferralLinkData(
    @Expose @SerializedName("referral_link") val referralLink: String = "",
    @Expose @SerializedName("referral_token") val referralToken: String = "") : RequestData() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(referralLink)
        parcel.writeString(referralToken)
    }

    companion object CREATOR : Parcelable.Creator<KWKReferralLinkData> {
        override fun createFromParcel(parcel: Parcel): KWKReferralLinkData {
            // Reads the two strings in the order writeToParcel wrote them, link then token; each
            // !! throws if its string came back null.
            return KWKReferralLinkData(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<KWKReferralLinkData?> {
            return arrayOfNulls(size)
        }
    }
}
