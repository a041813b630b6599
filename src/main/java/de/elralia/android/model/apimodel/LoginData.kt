/*
 * Carries a login result: tokens, account and profile strings, an incomplete flag and an optional
 * scope, mapped by Gson and flattened into a Parcel. A Parcel stores values by position, not by
 * name. So writeToParcel and createFromParcel must list the fields in the same order, and a new
 * field goes at the same place in both.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class LoginData(
    @Expose
    @SerializedName("token")
    var token: String,

    @Expose
    @SerializedName("refreshToken")
    var refreshToken: String,

    @Expose
    @SerializedName("msisdn")
    var msisdn: String,

    @Expose
    @SerializedName("userType")
    var userType: String,

    @Expose
    @SerializedName("name")
    var name: String,

    @Expose
    @SerializedName("incomplete")
    var isIncomplete: Boolean,

    @Expose
    @SerializedName("phone_number")
    var phoneNumber: String,

    @Expose
    @SerializedName("brand")
    var brand: String,

    @Expose
    @SerializedName("avatar_id")
    var avatarId: String,

    @Expose
    @SerializedName("avatar_url")
    var avatarUrl: String,

    @Expose
    @SerializedName("contract_state")
    var contractStatus: String,

    @Expose
    @SerializedName("scope")
    val scope: String? = null,
) : RequestData(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(refreshToken)
        parcel.writeString(msisdn)
        parcel.writeString(userType)
        parcel.writeString(name)
        // The Boolean goes in as an Int, 1 for true and 0 for false; createFromParcel turns any
        // nonzero value back into true.
        parcel.writeInt(if (isIncomplete) {
          1
        } else {
          0
        })
        parcel.writeString(phoneNumber)
        parcel.writeString(brand)
        parcel.writeString(avatarId)
        parcel.writeString(avatarUrl)
        parcel.writeString(contractStatus)
        // scope is the only nullable field and is written last, so the reader takes it without !!.
        parcel.writeString(scope)
    }

  companion object CREATOR : Parcelable.Creator<LoginData> {

    override fun createFromParcel(parcel: Parcel): LoginData {
      // Each !! throws NullPointerException if a non-null field was read back as null.
      return LoginData(parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readInt() != 0,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString())
    }

    override fun newArray(size: Int): Array<LoginData?> {
      return arrayOfNulls(size)
    }
  }
}
