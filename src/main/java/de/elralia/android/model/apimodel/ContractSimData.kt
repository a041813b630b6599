package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@ApiModel
class ContractSimData(
    @a_2
    @c_2("puk_1")
    var puk: String,

    @a_2
    @c_2("provider_identifier")
    var providerId: String,

    @a_2
    @c_2("icc_id")
    var serialNumber: String,

    @a_2
    @c_2("contract_id")
    var contractId: String,

    @a_2
    @c_2("cancellation_reasons")
    var cancellationReason: List<CancellationReasonData>,

    @a_2
    @c_2("possible_cancellation_date")
    var possibleCancellationDate: String,

    @a_2
    @c_2("cancellation_date")
    val cancellationDate: String,

    @a_2
    @c_2("cancelable")
    var isCancelable: Boolean,

    @a_2
    @c_2("canceled")
    var isCanceled: Boolean,

    @a_2
    @c_2("mnp_contract")
    var isMnpContract: Boolean,

    @a_2
    @c_2("mnp_possible")
    var isMnpPossible: Boolean,

    @a_2
    @c_2("billing_mode")
    var billingMode: String,

    @a_2
    @c_2("belated_mnp")
    var belatedMnp: ContractSimDataBelatedMnp,

    @a_2
    @c_2("sim_card")
    var simcard: SimcardData,

    @a_2
    @c_2("early_contract_renewal_fee")
    var earlyContractRenewalFee: Int
) : RequestData(), Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, and reordering either side
     * shifts every later value. Each readString is forced non-null, so a null string written for
     * any field fails here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        // Size-prefixed list of reasons, written element by element
        ArrayList<CancellationReasonData>().apply {
            // The count written first decides how many reasons are read. An empty list writes 0
            // and reads none.
            repeat(parcel.readInt()) {
                add(CancellationReasonData.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        ContractSimDataBelatedMnp.CREATOR.createFromParcel(parcel),
        SimcardData.CREATOR.createFromParcel(parcel),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(puk)
        parcel.writeString(providerId)
        parcel.writeString(serialNumber)
        parcel.writeString(contractId)
        // The size goes first so the reading constructor knows how many entries follow.
        parcel.writeInt(cancellationReason.size)
        for (data in cancellationReason) {
            data.writeToParcel(parcel, flags)
        }
        parcel.writeString(possibleCancellationDate)
        parcel.writeString(cancellationDate)
        // Booleans are written as ints, 1 for true and 0 for false. Reading treats any nonzero
        // value as true.
        parcel.writeInt(if (isCancelable) 1 else 0)
        parcel.writeInt(if (isCanceled) 1 else 0)
        parcel.writeInt(if (isMnpContract) 1 else 0)
        parcel.writeInt(if (isMnpPossible) 1 else 0)
        parcel.writeString(billingMode)
        // Nested objects write inline into the same parcel, so their read order must match as
        // well.
        belatedMnp.writeToParcel(parcel, flags)
        simcard.writeToParcel(parcel, flags)
        parcel.writeInt(earlyContractRenewalFee)
    }

    companion object CREATOR : Parcelable.Creator<ContractSimData> {
        override fun createFromParcel(parcel: Parcel): ContractSimData {
            return ContractSimData(parcel)
        }

        override fun newArray(size: Int): Array<ContractSimData?> {
            return arrayOfNulls(size)
        }
    }
}
