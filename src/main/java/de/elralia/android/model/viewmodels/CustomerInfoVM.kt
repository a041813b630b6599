/*
 * Holds a customer's display fields as nullable strings and mirrors them into items, an ordered
 * list of string-resource label ids paired with values, for showing as labeled rows. Data comes in
 * through updateFromCustomer, which turns a CustomerData into strings, or through the Parcel
 * constructor, which reads back the six fields in the order writeToParcel writes them. Both paths
 * end by calling buildItems. Only the six fields are parceled, because items is derived from them.
 * Assigning a field directly leaves items stale until buildItems is called again.
 */
package de.elralia.android.model.viewmodels

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.utils.UiHelpers

class CustomerInfoVM : ViewModelBase, Parcelable {

    /**
     * Each field defaults to an empty string, and updateFromCustomer also uses "" for any missing
     * source value. A Parcel read can still yield null.
     */
    var fullName: String? = ""
    var birthDate: String? = ""
    var phoneNumber: String? = ""
    var customerId: String? = ""
    var contractId: String? = ""
    var activationDate: String? = ""

    /**
     * Holds six pairs in a fixed order: name, birth date, phone, customer id, contract id,
     * activation date. buildItems rebuilds the list rather than appending to it.
     */
    val items: MutableList<Pair<Int, String?>> = mutableListOf()

    constructor() : super() {
        buildItems()
    }

    constructor(`in`: Parcel) : super() {
        fullName = `in`.readString()
        birthDate = `in`.readString()
        phoneNumber = `in`.readString()
        customerId = `in`.readString()
        contractId = `in`.readString()
        activationDate = `in`.readString()
        buildItems()
    }

    fun buildItems() {
        // Clearing first keeps the list at exactly six entries when this is called more than once.
        items.clear()
        items.add(Pair(R.string.Label_Customer_Info_Name, fullName))
        items.add(Pair(R.string.Label_Customer_Info_Birth_Date, birthDate))
        items.add(Pair(R.string.Label_Customer_Info_Phone_Number, phoneNumber))
        items.add(Pair(R.string.Label_Customer_Info_Customer_Id, customerId))
        items.add(Pair(R.string.Label_Customer_Info_Contract_Id, contractId))
        items.add(Pair(R.string.Label_Customer_Info_Activated_On, activationDate))
    }

    fun updateFromCustomer(customer: CustomerData?) {
        // Both names must be non-empty. For "Ann" and "Lee" this gives "Ann Lee", and if either
        // one is empty the whole name becomes "".
        fullName = if (customer != null && !TextUtils.isEmpty(customer.firstName) && !TextUtils.isEmpty(customer.lastName)) "${customer.firstName} ${customer.lastName}" else ""
        birthDate = if (customer != null && !TextUtils.isEmpty(customer.birthdate)) UiHelpers.formatDate(customer.birthdate) else ""
        phoneNumber = if (customer != null && !TextUtils.isEmpty(customer.phoneNumber)) customer.phoneNumber else ""
        // The ids go through a string template, so a value 42 becomes "42". Only null maps to "".
        customerId = if (customer != null && customer.customerId != null) "${customer.customerId}" else ""
        contractId = if (customer != null && customer.contractId != null) "${customer.contractId}" else ""
        activationDate = if (customer != null && customer.activationDate != null) UiHelpers.formatDate(customer.activationDate!!) else ""
        buildItems()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerInfoVM) return false

        return fullName == other.fullName &&
            birthDate == other.birthDate &&
            phoneNumber == other.phoneNumber &&
            customerId == other.customerId &&
            contractId == other.contractId &&
            activationDate == other.activationDate &&
            items == other.items
    }

    override fun hashCode(): Int {
        var result = fullName?.hashCode() ?: 0
        result = 31 * result + (birthDate?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (customerId?.hashCode() ?: 0)
        result = 31 * result + (contractId?.hashCode() ?: 0)
        result = 31 * result + (activationDate?.hashCode() ?: 0)
        result = 31 * result + items.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fullName)
        dest.writeString(birthDate)
        dest.writeString(phoneNumber)
        dest.writeString(customerId)
        dest.writeString(contractId)
        dest.writeString(activationDate)
    }

    companion object {

        @JvmField val CREATOR = CustomerInfoCreator()
    }

    class CustomerInfoCreator : Parcelable.Creator<CustomerInfoVM> {
        override fun createFromParcel(`in`: Parcel): CustomerInfoVM {
            return CustomerInfoVM(`in`)
        }

        override fun newArray(size: Int): Array<CustomerInfoVM?> {
            return arrayOfNulls(size)
        }
    }
}
