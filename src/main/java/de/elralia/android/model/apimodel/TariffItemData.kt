/*
 * Models one tariff as read from JSON by Gson, with private setters so most values come only from
 * deserialization. The list of available conditions drives the logic: the renewal getters scan it
 * for conditions of a given kind. getByCondition returns the first condition of a requested kind
 * and stamps that kind onto it. getAvailableConditionForFilter turns a TariffSelection into such a
 * request, falling back to a fixed order when the selection sets no flags. Read a returned
 * condition's tarifFilterEnum only after getting it through these methods.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel
import de.elralia.android.model.viewmodels.TariffSelection

@Keep
@ApiModel
class TariffItemData : RequestData() {
    @Expose
    @SerializedName("id")
    var id: String? = null
        private set

    @Expose
    @SerializedName("bandwidth_down")
    var bandwidthDown: Float? = null
        private set

    @Expose
    @SerializedName("bandwidth_up")
    var bandwidthUp: Float? = null
        private set

    @Expose
    @SerializedName("bandwidth_up_down_unit")
    var bandwidthUpDownUnit: String? = null
        private set

    @Expose
    @SerializedName("basic_fee")
    var basicFee: Int? = null
        private set

    @Expose
    @SerializedName("billing_type")
    var billingType: String? = null

    @Expose
    @SerializedName("bandwidth_throttled")
    var bandwidthThrottled: Float? = null
        private set

    @Expose
    @SerializedName("bandwidth_throttled_unit")
    var bandwidthThrottledUnit: String? = null
        private set

    @Expose
    @SerializedName("cancellation_date")
    var cancellationDate: String? = null
        private set

    @Expose
    @SerializedName("possible_cancellation_date")
    var possibleCancellationDate: String? = null
        private set

    @Expose
    @SerializedName("contract_period")
    var contractPeriod = 0
        private set

    @Expose
    @SerializedName("automatic_extension")
    var isAutomaticExtension: Boolean? = null
        private set

    @Expose
    @SerializedName("bookable")
    var isBookable = false
        private set

    @Expose
    @SerializedName("canceled")
    var isCanceled = false
        private set

    @Expose
    @SerializedName("cancelable")
    var isCancelable = false
        private set

    @Expose
    @SerializedName("targets")
    var productTarget: ProductTargetData? = null
        private set

    @Expose
    @SerializedName("context")
    var promoContext: String? = null
        private set

    @Expose
    @SerializedName("copy")
    var copy: String? = null
        private set

    @Expose
    @SerializedName("details")
    var details: String? = null
        private set

    @Expose
    @SerializedName("headline")
    var headline: String? = null
        private set

    @Expose
    @SerializedName("subline")
    var subline: String? = null
        private set

    @Expose
    @SerializedName("features")
    var features: List<TariffFeatureData>? = null
        private set

    @Expose
    @SerializedName("incentives")
    var incentives: List<IncentiveData>? = null
        private set

    @Expose
    @SerializedName("imei")
    var imei: String? = null
        private set

    @Expose
    @SerializedName("tech_standard")
    var techStandard: String? = null
        private set

    @Expose
    @SerializedName("inclusive_units")
    var inclusiveUnits: Int? = null
        private set

    @Expose
    @SerializedName("layer_copy")
    var layerCopy: String? = null
        private set

    @Expose
    @SerializedName("long_copy")
    var longCopy: String? = null
        private set

    @Expose
    @SerializedName("short_copy")
    var shortCopy: String? = null
        private set

    @Expose
    @SerializedName("inclusive_min")
    var inclusiveMin: Int? = null
        private set

    @Expose
    @SerializedName("inclusive_sms")
    var inclusiveSms: Int? = null
        private set

    @Expose
    @SerializedName("inclusive_volume")
    var inclusiveVolume: Float? = null
        private set

    @Expose
    @SerializedName("inclusive_volume_unit")
    var inclusiveVolumeUnit: String? = null
        private set

    @Expose
    @SerializedName("state")
    var state: String? = null
        private set

    @Expose
    @SerializedName("state_date")
    var stateDate: String? = null
        private set

    @Expose
    @SerializedName("renewable")
    private var mRenewable = false

    /**
     * Reduces to whether any condition requires contract renewal, because every such condition
     * either includes hardware or does not.
     */
    val isRenewable: Boolean
        get() {
            return isRenewableWithHardware || isRenewableWithoutHardware
        }

    /**
     * The first condition that requires renewal without hardware ends the scan, and a null list
     * gives false. Example: conditions [changeable, renewal with hardware] give false here and
     * true below.
     */
    val isRenewableWithoutHardware: Boolean
        get() = if (conditionData != null) {
            var isRenewableWithoutHardware = false
            for (condition in conditionData!!) {
                if (condition.isContractRenewalRequired && !condition.isHardwareIncluded) {
                    isRenewableWithoutHardware = true
                    break
                }
            }
            isRenewableWithoutHardware
        } else {
            false
        }

    /**
     * Same scan as above, but for renewal with hardware included.
     */
    val isRenewableWithHardware: Boolean
        get() {
            var isRenewableIncludingHw = false
            if (conditionData != null) {
                for (condition in conditionData!!) {
                    if (condition.isContractRenewalRequired && condition.isHardwareIncluded) {
                        isRenewableIncludingHw = true
                        break
                    }
                }
            }
            return isRenewableIncludingHw
        }

    @Expose
    @SerializedName("ad_consent")
    private var mAdConsent: Boolean? = null
    /**
     * Reading replaces a missing value with false in the backing field, so the getter writes state
     * the first time it finds null.
     */
    val adConsent: Boolean
        get() {
            if (mAdConsent == null) {
                mAdConsent = false
            }
            return mAdConsent!!
        }

    @Expose
    @SerializedName("ad_consent_req_dat")
    var adConsentRequiredDat = false
        private set

    @Expose
    @SerializedName("ad_consent_req_bew")
    var adConsentRequiredBew = false
        private set

    @Expose
    @SerializedName("ad_consent_headline")
    var adConsentHeadline: String? = null
        private set

    @Expose
    @SerializedName("ad_consent_subline")
    var adConsentSubline: String? = null
        private set

    @Expose
    @SerializedName("hardware_requirement")
    var hardwareRequirement: HardwareRequirementsEnum? = null
        private set

    @Expose
    @SerializedName("text_info")
    var textInfo: String? = null
        private set

    @Expose
    @SerializedName("button_hint")
    var buttonHint: String? = null
        private set

    @Expose
    @SerializedName("button_confirm")
    var buttonConfirm: String? = null
        private set

    @Expose
    @SerializedName("button_submit")
    var buttonSubmit: String? = null
        private set

    @Expose
    @SerializedName("button_abort")
    var buttonAbort: String? = null
        private set

    @Expose
    @SerializedName("available_conditions")
    var conditionData: List<TariffConditionData>? = null
        private set

    @Expose
    @SerializedName("transfer_fee")
    var transferFee = 0
        private set

    @SerializedName("expiration_date")
    var expirationDate: String? = null

    @SerializedName("expiration_date_time")
    var expirationDateTime: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("duration")
    var duration: DurationData? = null
        private set

    /**
     * Starts as an empty list, so when the key is missing from the JSON, callers get an empty list
     * instead of null.
     */
    @Expose
    @SerializedName("consumptions")
    val consumptions: MutableList<SingleConsumptionData> = ArrayList()

    @Expose
    @SerializedName("documents")
    val tariffDocumentDataList: MutableList<TariffDocumentData> = ArrayList()

    /**
     * Another TariffItemData nested in the same response, deserialized with the same rules.
     */
    @Expose
    @SerializedName("original")
    var original: TariffItemData? = null
        private set

    /**
     * An unrecognized style string leaves this null, since Gson's enum adapter returns null for
     * names it does not know.
     */
    @Expose
    @SerializedName("style")
    var style: TariffItemStyle? = null
        private set

    @Expose
    @SerializedName("tags")
    var tags: List<String>? = null
        private set

    /*Returns the condition matching the filter;
     * without a filter the fallback order is
     * renewal without HW, renewal with HW, changeable*/
    fun getAvailableConditionForFilter(filter: TariffSelection): TariffConditionData? {
        // The fixed fallback applies only when both flags are null; a single set flag is enough to
        // take the user-selection path.
        return if (filter.primaryFlag == null && filter.secondaryFlag == null) { //If No filter applied simply return condition with default condition
            condtionsWithoutFilter
        } else {
            checkConditionByUserSelection(filter)
        }
    }

    /**
     * Maps the selection to a condition kind, and primaryFlag false always means changeable.
     * Otherwise, when the selection allows both renewal variants, secondaryFlag true picks with
     * hardware, false picks without, and null keeps the without-hardware default. When it does not
     * allow both, the fixed fallback order is used instead. Example: primaryFlag null,
     * secondaryFlag true and both variants allowed give IS_RENEWABLE_WITH_HARDWARE.
     */
    private fun checkConditionByUserSelection(filter: TariffSelection): TariffConditionData? {
        var condition = TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE
        if (filter.primaryFlag == false) {
            condition = TarifFilterEnum.IS_CHANGEABLE
        } else {
            if (filter.renewableWithAndWithoutHardware) {
                if (filter.secondaryFlag == true) {
                    condition = TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE
                } else if (filter.secondaryFlag == false) {
                    condition = TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE
                }
            } else {
                return condtionsWithoutFilter
            }
        }
        return getByCondition(condition)
    }

    /**
     * Returns the first condition in list order that matches the kind, or null when none matches
     * or the list is null. The three kinds split conditions by the renewal and hardware flags
     * without overlap, so each condition belongs to exactly one kind.
     */
    fun getByCondition(condition: TarifFilterEnum): TariffConditionData? {
        var con: TariffConditionData? = null
        if (conditionData != null) {
            when (condition) {
                TarifFilterEnum.IS_CHANGEABLE -> {
                    for (tariffConditionData in conditionData!!) {
                        if (!tariffConditionData.isContractRenewalRequired) {
                            con = tariffConditionData
                            break
                        }
                    }
                }
                TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE -> {
                    for (tariffConditionData in conditionData!!) {
                        if (tariffConditionData.isContractRenewalRequired && tariffConditionData.isHardwareIncluded) {
                            con = tariffConditionData
                            break
                        }
                    }
                }
                TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE -> {
                    for (tariffConditionData in conditionData!!) {
                        if (tariffConditionData.isContractRenewalRequired && !tariffConditionData.isHardwareIncluded) {
                            con = tariffConditionData
                            break
                        }
                    }
                }
                else -> {
                    // Reached only for UNDEFINED with a non-null list, and throws
                    // IllegalStateException; with a null list even UNDEFINED just returns null.
                    error("unknown Filter")
                }
            }
            // Writes the kind onto the shared condition object, which makes its lateinit
            // tarifFilterEnum readable. Since each condition fits one kind only, repeated lookups
            // always stamp the same value.
            if (con != null) con.tarifFilterEnum = condition
        }
        return con
    }

    /**
     * True when some condition does not require renewal, the same test as the changeable branch of
     * getByCondition, but without stamping any condition.
     */
    val isContractChangeable: Boolean
        get() {
            if (conditionData != null) {
                var i = 0
                val l = conditionData!!.size
                while (i < l) {
                    if (!conditionData!![i].isContractRenewalRequired) {
                        return true
                    }
                    i++
                }
            }
            return false
        }

    /**
     * Fallback condition in case of missing tariff filtering.
     * @return condition renewable without hardware, else renewable with hardware, else changeable
     */
    private val condtionsWithoutFilter: TariffConditionData?
        private get() {
            // Tries the kinds in order and stops at the first hit. Example: conditions
            // [changeable, renewal with hardware] make the first lookup return null, so the second
            // returns the with-hardware condition and the changeable one is never stamped.
            var result: TariffConditionData? = getByCondition(TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE)

            if (result == null) {
                result = getByCondition(TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE)

                if (result == null) {
                    result = getByCondition(TarifFilterEnum.IS_CHANGEABLE)
                }
            }
            return result
        }
}
