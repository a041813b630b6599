/*
 * Gson model for a SIM contract's identifiers, cancellation details, porting flags, billing mode
 * and nested belated-porting and SIM card objects, which can also travel through an Android
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order, because Parcel
 * reads are positional. The cancellation reason list is written as a count followed by each
 * element, and the nested objects use their own writeToParcel and CREATOR inline. Booleans are
 * stored as ints 1 or 0.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class ContractSimData(
    @Expose
    @SerializedName("puk_1")
    var puk: String,

    @Expose
    @SerializedName("provider_identifier")
    var providerId: String,

    @Expose
    @SerializedName("icc_id")
    var serialNumber: String,

    @Expose
    @SerializedName("contract_id")
    var contractId: String,

    @Expose
    @SerializedName("cancellation_reasons")
    var cancellationReason: List<CancellationReasonData>,

    @Expose
    @SerializedName("possible_cancellation_date")
    var possibleCancellationDate: String,

    @Expose
    @SerializedName("cancellation_date")
    val cancellationDate: String,

    @Expose
    @SerializedName("cancelable")
    var isCancelable: Boolean,

    @Expose
    @SerializedName("canceled")
    var isCanceled: Boolean,

    @Expose
    @SerializedName("mnp_contract")
    var isMnpContract: Boolean,

    @Expose
    @SerializedName("mnp_possible")
    var isMnpPossible: Boolean,

    @Expose
    @SerializedName("billing_mode")
    var billingMode: String,

    @Expose
    @SerializedName("belated_mnp")
    var belatedMnp: ContractSimDataBelatedMnp,

    @Expose
    @SerializedName("sim_card")
    var simcard: SimcardData,

    @Expose
    @SerializedName("early_contract_renewal_fee")
    var earlyContractRenewalFee: Int
) : RequestData(), Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them; each readString is asserted with
     * !!, so a null string at any of these positions throws on read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        // Size-prefixed list of reasons, written element by element
        ArrayList<CancellationReasonData>().apply {
            // The count comes first: a count of 2 runs CancellationReasonData's CREATOR twice,
            // consuming both reasons before possibleCancellationDate is read.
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
        // The size goes before the elements so the reader knows how many to consume.
        parcel.writeInt(cancellationReason.size)
        for (data in cancellationReason) {
            data.writeToParcel(parcel, flags)
        }
        parcel.writeString(possibleCancellationDate)
        parcel.writeString(cancellationDate)
        parcel.writeInt(if (isCancelable) 1 else 0)
        parcel.writeInt(if (isCanceled) 1 else 0)
        parcel.writeInt(if (isMnpContract) 1 else 0)
        parcel.writeInt(if (isMnpPossible) 1 else 0)
        parcel.writeString(billingMode)
        belatedMnp.writeToParcel(parcel, flags)
        simcard.writeToParcel(parcel, flags)
        parcel.writeInt(earlyContractRenewalFee)
    }

    /**
     * Named CREATOR because Android rebuilds Parcelables through a static CREATOR field; newArray
     * returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<ContractSimData> {
        override fun createFromParcel(parcel: Parcel): ContractSimData {
            return ContractSimData(parcel)
        }

        override fun newArray(size: Int): Array<ContractSimData?> {
            return arrayOfNulls(size)
        }
    }
}
