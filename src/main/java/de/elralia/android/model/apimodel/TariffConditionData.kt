/*
 * Holds one tariff condition read from JSON by Gson, exposing the two nullable flags as plain
 * booleans. The filter kind is not part of the JSON and is attached by
 * TariffItemData.getByCondition when it returns this condition.
 */
package de.elralia.android.model.apimodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
class TariffConditionData {
    @Expose
    @SerializedName("includes_hardware")
    private var mIncludesHardware: Boolean? = null
    /**
     * A missing or null includes_hardware value reads as false, and the renewal flag below is read
     * the same way.
     */
    val isHardwareIncluded: Boolean
        get() = mIncludesHardware != null && mIncludesHardware == true

    @Expose
    @SerializedName("transfer_fee")
    var transferFee: Int = 0

    @Expose
    @SerializedName("new_duration_days")
    var newDurationDays: Int = 0

    @Expose
    @SerializedName("new_duration_month")
    var newDurationMonth: Int = 0

    @Expose
    @SerializedName("next_dismissal_date")
    var nextDismissalDate: String? = null

    @Expose
    @SerializedName("realization_date")
    var realizationDate: String? = null

    @Expose
    @SerializedName("requires_contract_renewal")
    private var mRequiresContractRenewal: Boolean? = null
    val isContractRenewalRequired: Boolean
        get() = mRequiresContractRenewal != null && mRequiresContractRenewal == true

    /**
     * Not in the JSON; reading it before getByCondition has returned this object throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tarifFilterEnum: TarifFilterEnum
}
