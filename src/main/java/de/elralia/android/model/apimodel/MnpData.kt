/*
 * A mutable holder for a number-porting request as it is entered, which can be passed between
 * Android components as a Parcelable. Only provider and the seven string fields from msisdn to
 * portingDateType go through the parcel. portingDateTypeApi, salutationApi, simType and
 * callbackNumber are not written, so they come back null after a round trip.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
class MnpData() : Parcelable {

    var provider: ProviderData.Provider? = null
    var msisdn: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var dateOfBirth: String? = null
    var email: String? = null
    var salutation: String? = null
    var portingDateType: String? = null
    var portingDateTypeApi: String? = null
    var salutationApi: String? = null
    var simType: String? = null
    var callbackNumber: String? = null

    /**
     * Reads must follow exactly the order of writeToParcel; a change to one side has to be made on
     * the other.
     */
    constructor(parcel: Parcel) : this() {
        provider = parcel.readParcelable(ProviderData.Provider::class.java.classLoader)
        msisdn = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        dateOfBirth = parcel.readString()
        email = parcel.readString()
        salutation = parcel.readString()
        portingDateType = parcel.readString()
    }

    // Turns a "day.month.year" birth date into "year-month-day"
    fun getJsonDate(): String {
        // Dots become commas, and the text is split on commas, so either separator works:
        // "24.12.1990" gives "1990-12-24". A null date throws, and fewer than three parts throw an
        // index error.
        return dateOfBirth!!.replace(".", ",").split(",").dropLastWhile { it.isEmpty() }.toTypedArray().run {
            "${get(2)}-${get(1)}-${get(0)}"
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(provider, flags)
        dest.writeString(msisdn)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(dateOfBirth)
        dest.writeString(email)
        dest.writeString(salutation)
        dest.writeString(portingDateType)
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds the creator through this static CREATOR name. newArray only allocates null
     * slots.
     */
    companion object CREATOR : Parcelable.Creator<MnpData> {
        override fun createFromParcel(parcel: Parcel): MnpData {
            return MnpData(parcel)
        }

        override fun newArray(size: Int): Array<MnpData?> {
            return arrayOfNulls(size)
        }
    }
}
