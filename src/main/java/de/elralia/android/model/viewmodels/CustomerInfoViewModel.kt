/*
 * Derives display texts for a customer from a CustomerData and from the UserDataManager singleton,
 * and carries only those derived values through a Parcel. refresh fills displayName, statusText,
 * detailText and customerLevel. writeCustomerToParcel writes the three strings and then the level,
 * and the Parcel constructor reads them in that order. customerData itself is never written, so a
 * restored instance holds null there.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import de.elralia.android.model.apimodel.CustomerData
import de.elralia.android.model.apimodel.CustomerLevel
import de.elralia.android.model.singleton.UserDataManager

class CustomerInfoViewModel(var customerData: CustomerData?) : ViewModelBase() {

    var displayName : String? = ""

    var statusText : String? = ""

    var detailText : String? = ""

    var customerLevel = CustomerLevel.NONE

    /**
     * The read order must match writeCustomerToParcel, and the non-null cast throws if the level
     * comes back null.
     */
    constructor(parcel: Parcel) : this(null) {
        displayName = parcel.readString()
        statusText = parcel.readString()
        detailText = parcel.readString()
        customerLevel = parcel.readSerializable() as CustomerLevel
    }

    /**
     * Requires UserDataManager.getInstance() to be set; the !! throws otherwise.
     */
    fun refresh(context: Context) {
        customerData?.let {
            // Example: "Ann" and "Lee" give "Ann Lee". If either name is null or empty, the user
            // type decides instead.
            if (!TextUtils.isEmpty(it.firstName) && !TextUtils.isEmpty(it.lastName)) {
                displayName = it.firstName + " " + it.lastName
            } else {
                // For user type "MMO" a null phoneNumber leaves displayName unchanged; any other
                // type clears it to "".
                if (UserDataManager.getInstance()!!.getUserType(context) == "MMO")
                    it.phoneNumber?.let {
                        displayName = it
                    }
                else
                    displayName = ""
            }
        }

        // This runs even when customerData is null, so these three fields are always taken from
        // the singleton.
        UserDataManager.getInstance()!!.let {
            statusText = it.getAvatarUrl(context)
            detailText = it.getAvatarId(context)
            customerLevel = it.customerLevel
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Serialisation is delegated to the companion's writer
    override fun writeToParcel(out: Parcel, flags: Int) = with(CustomerInfoViewModel.CustomerInfoCompanion) {
        writeCustomerToParcel(out, flags)
    }

    internal class CustomerInfoCreator : Parcelable.Creator<CustomerInfoViewModel> {
        override fun createFromParcel(parcel: Parcel): CustomerInfoViewModel {
            return parseFromParcel(parcel)
        }

        override fun newArray(size: Int): Array<CustomerInfoViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object CustomerInfoCompanion {
        @JvmField val CREATOR: Parcelable.Creator<CustomerInfoViewModel> = CustomerInfoCreator()
        fun parseFromParcel(parcel: Parcel): CustomerInfoViewModel {
            return CustomerInfoViewModel(parcel)
        }

        fun CustomerInfoViewModel.writeCustomerToParcel(parcel : Parcel, flags: Int) {
            parcel.writeString(displayName)
            parcel.writeString(statusText)
            parcel.writeString(detailText)
            parcel.writeSerializable(customerLevel)
        }
    }

}
