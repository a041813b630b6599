package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Parcelable whose writeToParcel order must match CustomerDataCreator.createFromParcel field for
 * field, or later reads get the wrong values.
 */
@ApiModel
class CustomerData(
    @a_2 @c_2("first_name") var firstName: String = "",
    @a_2 @c_2("last_name") var lastName: String = "",
    @a_2 @c_2("birthdate") var birthdate: String = "",
    @a_2 @c_2("msisdn") var msisdn: String = "",
    @a_2 @c_2("customer_id") var customerId: Long? = null,
    @a_2 @c_2("contract_id") var contractId: Long? = null,
    @a_2 @c_2("street") var street: String? = null,
    @a_2 @c_2("house_number") var houseNumber: String? = null,
    @a_2 @c_2("address_supplement") var addressSupplement: String? = null,
    @a_2 @c_2("zip") var zip: String? = null,
    @a_2 @c_2("city") var city: String? = null,
    @a_2 @c_2("email") var email: String? = null,
    @a_2 @c_2("contact_number") var contactNumber: String? = null,
    @a_2 @c_2("phone_number") var phoneNumber: String? = null,
    @a_2 @c_2("customer_type") var customerType: String? = null,
    @a_2 @c_2("salutation") var salutation: String = "",
    @a_2 @c_2("master_login") var masterLogin: Boolean? = null,
    @a_2 @c_2("activation_date") var activationDate: String? = null,
    @a_2 @c_2("billing_delivery") var billingDelivery: String? = null,
    @a_2 @c_2(
        "billing_delivery_validation_state"
    ) var billingDeliveryValidationState: String? = null,
    @a_2 @c_2("avatar_id") var avatarId: String? = null,
    @a_2 @c_2("avatar_url") var avatarUrl: String? = null,
    @a_2 @c_2("dunning_level") var dunningLevel: Int = 0,
    @a_2 @c_2("contract_state") var contractStatus: String = "",
    @a_2 @c_2("scope") var scope: String = "",
    @a_2 @c_2(
        "rewards"
    ) val reward: Reward? = null,
    @a_2 @c_2(
        "contract_renewal_with_hardware_only"
    ) var contractRenewalWithHardwareOnly: Boolean = false,
    @a_2 @c_2(
        "contract_renewal_with_sim_only"
    ) var contractRenewalWithSimOnly: Boolean = false,
) : RequestData(),Parcelable{

    // NONE when reward or its loyalty is null; otherwise the loyalty's own level.
    val customerLevel: CustomerLevel
        get() {
            var level = CustomerLevel.NONE
            if (reward != null && reward.loyalty != null) {
                val loyalty = reward.loyalty
                level = loyalty!!.customerLevel
            }
            return level
        }

    class CustomerDataCreator : Parcelable.Creator<CustomerData> {
        override fun createFromParcel(parcel: Parcel): CustomerData {
            // Reads follow writeToParcel order exactly. Non-null strings use !!, so a null written
            // for firstName, lastName, birthdate, msisdn, salutation, contractStatus or scope
            // throws here.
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

        override fun newArray(size: Int): Array<CustomerData?> {
            return arrayOfNulls(size)
        }
    }

    // Each nullable Long, Boolean or Reward is preceded by a 1/0 presence flag; strings carry
    // their own null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(birthdate)
        parcel.writeString(msisdn)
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
        parcel.writeInt(dunningLevel)
        parcel.writeString(contractStatus)
        parcel.writeString(scope)
        // reward is a val, so the smart cast lets writeToParcel be called without !!.
        if (reward == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            reward.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (contractRenewalWithHardwareOnly) 1 else 0)
        parcel.writeInt(if (contractRenewalWithSimOnly) 1 else 0)
    }

    // @JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomerData> = CustomerDataCreator()
    }

}
