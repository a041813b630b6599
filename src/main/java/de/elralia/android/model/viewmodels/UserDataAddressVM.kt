/*
 * Holds billing-address fields and a summary string, turns them into labeled rows for display, and
 * exposes the summary through an Rx Observable. loadFrom turns a CustomerData into the fields,
 * sets summary through WordingManager and rebuilds rows. The no-arg constructor builds the
 * observable and an initial row set. The Parcel constructor reads back only the eight string
 * fields, in writeToParcel's order, and leaves rows empty and observable null. Equality and
 * hashing cover every field plus rows.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import de.elralia.android.R
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.singleton.WordingManager
import rx.Observable

class UserDataAddressVM : ViewModelBase, Parcelable {

    var street: String? = null
    var addressSupplement: String? = null
    var zip: String? = null
    var city: String? = null
    var email: String? = null
    var note: String? = null
    var contactNumber: String? = null
    var summary: String? = ""
    val rows: MutableList<Pair<Int, String?>> = mutableListOf()
    /**
     * The setter is private, and the only place that assigns it is the no-arg constructor.
     */
    var observable: Observable<String?>? = null
        private set

    constructor() : super() {
        // Emits the summary as it is when subscribed
        observable = Observable.just(summary).map { getSummary(this) }
        // Before loadFrom runs, every address field is null, so each row pairs its label with
        // null. The zip/city row gets the city alone, because an empty zip skips the zip.
        populateRows()
    }

    constructor(`in`: Parcel) : super() {
        street = `in`.readString()
        addressSupplement = `in`.readString()
        zip = `in`.readString()
        city = `in`.readString()
        email = `in`.readString()
        note = `in`.readString()
        contactNumber = `in`.readString()
        // The read order must stay identical to writeToParcel. rows is not parceled and is not
        // rebuilt here.
        summary = `in`.readString()
    }

    private fun populateRows() {
        rows.clear()
        rows.add(Pair(R.string.Label_User_Data_Billing_address, street))
        rows.add(Pair(R.string.Label_User_Data_address_suplement, addressSupplement))
        // Zip and city share one row: zip "12345" and city "Town" give "12345 Town", while an
        // empty zip gives the city alone.
        rows.add(Pair(R.string.Label_User_Data_zip_city, if (TextUtils.isEmpty(zip)) city else "$zip $city"))
        rows.add(Pair(R.string.Label_User_Data_contact_number, contactNumber))
        // note is kept in the fields and in the parcel, but it gets no row.
        rows.add(Pair(R.string.Label_User_Data_email, email))
    }

    fun loadFrom(context: Context, data: CustomerData?) {
        // The street value needs both the street and the house number to be non-empty. If either
        // is missing, the whole street becomes "".
        street = if (data != null && !TextUtils.isEmpty(data.street) && !TextUtils.isEmpty(data.houseNumber)) "${data.street} ${data.houseNumber}" else ""
        addressSupplement = if (data != null && !TextUtils.isEmpty(data.addressSupplement)) data.addressSupplement else ""
        zip = if (data != null && !TextUtils.isEmpty(data.zip)) data.zip else ""
        city = if (data != null && !TextUtils.isEmpty(data.city)) data.city else ""
        contactNumber = if (data != null && !TextUtils.isEmpty(data.msisdn)) data.contactNumber else ""
        email = if (data != null && !TextUtils.isEmpty(data.email)) data.email else ""

        // The same resource string is passed as both arguments to lookup.
        summary = WordingManager.getInstance().lookup(context.getString(R.string.Label_User_Data_billing_address_tile), context.getString(R.string.Label_User_Data_billing_address_tile))
        populateRows()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserDataAddressVM) return false

        return street == other.street && addressSupplement == other.addressSupplement &&
            zip == other.zip && city == other.city && email == other.email &&
            note == other.note && contactNumber == other.contactNumber &&
            summary == other.summary && rows == other.rows
    }

    override fun hashCode(): Int {
        var result = street?.hashCode() ?: 0
        result = 31 * result + (addressSupplement?.hashCode() ?: 0)
        result = 31 * result + (zip?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (note?.hashCode() ?: 0)
        result = 31 * result + (contactNumber?.hashCode() ?: 0)
        result = 31 * result + (summary?.hashCode() ?: 0)
        result = 31 * result + rows.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(street)
        dest.writeString(addressSupplement)
        dest.writeString(zip)
        dest.writeString(city)
        dest.writeString(email)
        dest.writeString(note)
        dest.writeString(contactNumber)
        dest.writeString(summary)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UserDataAddressVM> = AddressCreator()

        /**
         * Called from the observable's map, so it returns summary as of that call rather than the
         * value held when the constructor ran.
         */
        fun getSummary(vm: UserDataAddressVM): String? {
            return vm.summary
        }
    }

    class AddressCreator : Parcelable.Creator<UserDataAddressVM> {
        override fun createFromParcel(`in`: Parcel): UserDataAddressVM {
            return UserDataAddressVM(`in`)
        }

        override fun newArray(size: Int): Array<UserDataAddressVM?> {
            return arrayOfNulls(size)
        }
    }
}
