/*
 * Holds one customer's profile, contract and reward data as Gson maps it from JSON, and carries it
 * between Android components as a Parcelable. Only fields marked with Expose and a serialized name
 * take part in JSON. writeToParcel and CustomerDataCreator.createFromParcel must handle the fields
 * in exactly the same order and with the same encoding. A nullable Long, Boolean or Reward is
 * written as an int flag, 0 for null and 1 for present, followed by the value only when it is
 * present. customerLevel is computed from the nested reward data on each read.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * The parcel creator passes every field by name instead.
 */
@ApiModel
class CustomerData(
    @Expose @SerializedName("first_name") var firstName: String = "",
    @Expose @SerializedName("last_name") var lastName: String = "",
    @Expose @SerializedName("birthdate") var birthdate: String = "",
    @Expose @SerializedName("msisdn") var msisdn: String = "",
    @Expose @SerializedName("customer_id") var customerId: Long? = null,
    @Expose @SerializedName("contract_id") var contractId: Long? = null,
    @Expose @SerializedName("street") var street: String? = null,
    @Expose @SerializedName("house_number") var houseNumber: String? = null,
    @Expose @SerializedName("address_supplement") var addressSupplement: String? = null,
    @Expose @SerializedName("zip") var zip: String? = null,
    @Expose @SerializedName("city") var city: String? = null,
    @Expose @SerializedName("email") var email: String? = null,
    @Expose @SerializedName("contact_number") var contactNumber: String? = null,
    @Expose @SerializedName("phone_number") var phoneNumber: String? = null,
    @Expose @SerializedName("customer_type") var customerType: String? = null,
    @Expose @SerializedName("salutation") var salutation: String = "",
    @Expose @SerializedName("master_login") var masterLogin: Boolean? = null,
    @Expose @SerializedName("activation_date") var activationDate: String? = null,
    @Expose @SerializedName("billing_delivery") var billingDelivery: String? = null,
    @Expose @SerializedName(
        "billing_delivery_validation_state"
    ) var billingDeliveryValidationState: String? = null,
    @Expose @SerializedName("avatar_id") var avatarId: String? = null,
    @Expose @SerializedName("avatar_url") var avatarUrl: String? = null,
    @Expose @SerializedName("dunning_level") var dunningLevel: Int = 0,
    @Expose @SerializedName("contract_state") var contractStatus: String = "",
    @Expose @SerializedName("scope") var scope: String = "",
    @Expose @SerializedName(
        "rewards"
    ) val reward: Reward? = null,
    @Expose @SerializedName(
        "contract_renewal_with_hardware_only"
    ) var contractRenewalWithHardwareOnly: Boolean = false,
    @Expose @SerializedName(
        "contract_renewal_with_sim_only"
    ) var contractRenewalWithSimOnly: Boolean = false,
) : RequestData(),Parcelable{

    // This property has a getter and no backing field, so Gson does not serialize it. A null
    // reward or a null loyalty yields NONE. Otherwise the level comes from loyalty.
    val customerLevel: CustomerLevel
        get() {
            var level = CustomerLevel.NONE
            if (reward != null && reward.loyalty != null) {
                val loyalty = reward.loyalty
                level = loyalty!!.customerLevel
            }
            return level
        }

    // Kotlin evaluates named arguments in the order they are written, so the parcel is read top to
    // bottom in the same sequence writeToParcel uses. Moving one argument shifts every later read.
    class CustomerDataCreator : Parcelable.Creator<CustomerData> {
        override fun createFromParcel(parcel: Parcel): CustomerData {
            // The readString()!! calls throw if a null was written in that slot. The nullable Long
            // and Boolean fields read their 0/1 flag first and read the value only when the flag
            // is non-zero.
            return CustomerData(
                firstName = parcel.readString()!!,
                lastName = parcel.readString()!!,
                birthdate = parcel.readString()!!,
                msisdn = parcel.readString()!!,
                customerId = if (parcel.readInt() == 0) null else parcel.readLong(),
                contractId = if (parcel.readInt() == 0) null else parcel.readLong(),
                street = parcel.readString(),
                houseNumber = parcel.readString(),
                addressSupplement = parcel.readString(),
                zip = parcel.readString(),
                city = parcel.readString(),
                email = parcel.readString(),
                contactNumber = parcel.readString(),
                phoneNumber = parcel.readString(),
                customerType = parcel.readString(),
                salutation = parcel.readString()!!,
                masterLogin = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                activationDate = parcel.readString(),
                billingDelivery = parcel.readString(),
                billingDeliveryValidationState = parcel.readString(),
                avatarId = parcel.readString(),
                avatarUrl = parcel.readString(),
                dunningLevel = parcel.readInt(),
                contractStatus = parcel.readString()!!,
                scope = parcel.readString()!!,
                reward = if (parcel.readInt() != 0) Reward.CREATOR.createFromParcel(parcel) else null,
                contractRenewalWithHardwareOnly = parcel.readInt() != 0,
                contractRenewalWithSimOnly = parcel.readInt() != 0
            )
        }

        /**
         * Allocates an empty array for Parcelable arrays. The parcel fills its slots later.
         */
        override fun newArray(size: Int): Array<CustomerData?> {
            return arrayOfNulls(size)
        }
    }

    // Any field added, removed or reordered here needs the same change in createFromParcel, or
    // every later field is read from the wrong bytes.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(birthdate)
        parcel.writeString(msisdn)
        // For example, a customerId of 42 is written as int 1 followed by long 42. A null
        // customerId is written as int 0 alone.
        if (customerId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(customerId!!)
        }

        if (contractId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(contractId!!)
        }
        parcel.writeString(street)
        parcel.writeString(houseNumber)
        parcel.writeString(addressSupplement)
        parcel.writeString(zip)
        parcel.writeString(city)
        parcel.writeString(email)
        parcel.writeString(contactNumber)
        parcel.writeString(phoneNumber)
        parcel.writeString(customerType)
        parcel.writeString(salutation)
        // masterLogin takes two ints: the null flag, then 1 or 0 for the value. True writes 1,1,
        // false writes 1,0 and null writes 0.
        if (masterLogin == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (masterLogin!!) 1 else 0)
        }
        parcel.writeString(activationDate)
        parcel.writeString(billingDelivery)
        parcel.writeString(billingDeliveryValidationState)
        parcel.writeString(avatarId)
        parcel.writeString(avatarUrl)
        // dunningLevel is non-null with a default of 0, so it is written without a flag.
        parcel.writeInt(dunningLevel)
        parcel.writeString(contractStatus)
        parcel.writeString(scope)
        // The flag is followed by the reward's own parcel data, which Reward.CREATOR reads back on
        // the other side.
        if (reward == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            reward.writeToParcel(parcel, flags)
        }
        // Both renewal booleans are non-null and are written as 1 or 0 without a flag.
        parcel.writeInt(if (contractRenewalWithHardwareOnly) 1 else 0)
        parcel.writeInt(if (contractRenewalWithSimOnly) 1 else 0)
    }

    companion object {
        /**
         * JvmField makes CREATOR a public static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CustomerData> = CustomerDataCreator()
    }

}
