package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Parcelable holder for belated porting details. state is the only field without a_2.
 */
@Keep
class ContractSimDataBelatedMnp(
    @a_2
    @c_2("msisdn")
    var msidn: String,

    @a_2
    @c_2("contract_id")
    var contractId: String,

    @c_2("state")
    var state: String,

    @a_2
    @c_2("porting_state_type")
    var portingType: String,
) : Parcelable {
    /**
     * Reads the four strings in the order writeToParcel writes them. A null field written out
     * fails the non-null assertion here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msidn)
        parcel.writeString(contractId)
        parcel.writeString(state)
        parcel.writeString(portingType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContractSimDataBelatedMnp> {
        override fun createFromParcel(parcel: Parcel): ContractSimDataBelatedMnp {
            return ContractSimDataBelatedMnp(parcel)
        }

        override fun newArray(size: Int): Array<ContractSimDataBelatedMnp?> {
            return arrayOfNulls(size)
        }
    }
}
