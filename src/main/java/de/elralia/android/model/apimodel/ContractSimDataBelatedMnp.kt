/*
 * Parcelable model for belated number porting, holding the number, contract id, state and porting
 * type as four strings. The Parcel constructor reads them in the same order writeToParcel writes
 * them. ContractSimData nests this object by calling its writeToParcel and CREATOR directly, so
 * these four strings sit inline in the parent's parcel and their order must stay fixed.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Parcelable holder for belated porting details. state is the only field without @Expose.
 */
@Keep
class ContractSimDataBelatedMnp(
    @Expose
    @SerializedName("msisdn")
    var msidn: String,

    @Expose
    @SerializedName("contract_id")
    var contractId: String,

    @SerializedName("state")
    var state: String,

    @Expose
    @SerializedName("porting_state_type")
    var portingType: String,
) : Parcelable {
    /**
     * Every string is asserted non-null with !!, so a null field written here fails on read.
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
