/*
 * Builds the display state of one tariff or tariff option from a TariffItemData. bind copies ids,
 * consent flags, linked products, documents and headlines, and it formats the fee and the
 * duration. It also takes the transfer fee from the condition that matches the given
 * TariffSelection and composes a short copy and an icon depending on the type. applyDiscount
 * recomputes the fee text afterwards from basicFee, which bind sets, and from style. Promotion ids
 * are collected separately through addPromotionId and clearPromotionIds.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import de.elralia.android.model.apimodel.Callout
import de.elralia.android.model.apimodel.TarifFilterEnum
import de.elralia.android.model.apimodel.TariffDocumentData
import de.elralia.android.model.apimodel.TariffFeatureData
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffItemStyle
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import kotlin.math.max

class TariffDetailsViewModel : BaseIntViewModel {

    var id: String? = null
    var type: String? = ""
    var headline: String? = ""
    var subline: String? = ""
    var basicFeeText: String? = ""
    var durationText: String? = ""
    var discountText: String? = ""
    var shortCopy: String? = ""
    var upgradeCallout: Callout? = null
    var style: TariffItemStyle? = null
    var iconType: Int = 0
    var iconLabel: String? = ""
    var details: String? = ""
    var adConsent = false
    var productTariffs: List<TariffItemData>? = null
    var productTariffOptions: List<TariffItemData>? = null
    var documents: List<TariffDocumentData> = mutableListOf()
    /**
     * Stays null until the first addPromotionId call, and only this class can replace the set.
     */
    var promotionIds: HashSet<String>? = null
        private set

    var adConsentRequiredBew: Boolean = false
    var adConsentRequiredDat: Boolean = false
    var adConsentHeadline: String? = null
    var adConsentSubline: String? = null
    var promoContext: String? = null
    var basicFee: Int = 0
    var automaticExtension: Boolean = false
    /**
     * This default also holds when bind gets no TariffSelection or finds no condition, so a tariff
     * then gets the icon for renewal without hardware.
     */
    var filterEnum: TarifFilterEnum? = TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE
    var discount = 0

    /**
     * Stays -1 when no matching condition is found or when the condition is IS_CHANGEABLE.
     */
    var transferFee = -1

    var warningCallout: Callout? = null

    var bookingCallout: Callout? = null

    var promotions: List<Callout>? = null

    constructor(parcel: Parcel) : super(parcel)
    constructor(i: Int) : super(i)

    fun clearPromotionIds() {
        promotionIds = null
    }

    fun addPromotionId(promoId: String) {
        // Creates the set on first use; as a HashSet, it stores a repeated id only once.
        promotionIds?:run { promotionIds = HashSet<String>() }
        promotionIds!!.add(promoId)
    }

    /**
     * With STRIKE style, the undiscounted basicFee goes into discountText. basicFeeText becomes
     * the fee minus the discount, floored at 0: a basicFee of 1000 and a discount of 1500 give
     * max(0.0, -500.0) = 0, formatted as price 0.
     */
    fun applyDiscount(discount: Int) {
        this.discount = discount
        style?.let {
            if(it == TariffItemStyle.STRIKE){
                discountText = UiHelpers.formatPrice(basicFee, true)
            }
        }
        basicFeeText = UiHelpers.formatPrice(
            max(
                0.0, (basicFee - this.discount).toDouble()
            ).toInt(), true
        )
    }

    fun bind(
        context: Context?,
        data: TariffItemData?,
        type: String?,
        tariffSelection: TariffSelection?
    ) {
        // A null data leaves every field unchanged. Fields that are set only from non-null sources
        // (automaticExtension, filterEnum, transferFee, productTariffs, basicFee) also keep their
        // previous values on a rebind when their source is null.
        if (data != null) {
            // fill out the type
            this.type = type ?: ""
            id = data.id

            // automaticExtension
            data.isAutomaticExtension?.let {
                automaticExtension = it
            }

            // fill out the details
            details = data.details
            adConsent = data.adConsent
            adConsentRequiredBew = data.adConsentRequiredBew
            adConsentRequiredDat = data.adConsentRequiredDat
            adConsentHeadline = data.adConsentHeadline
            adConsentSubline = data.adConsentSubline
            promoContext = data.promoContext
            if(tariffSelection != null){
                val tariffConditionData = data.getAvailableConditionForFilter(tariffSelection)
                tariffConditionData?.let{
                    filterEnum = it.tarifFilterEnum
                    // Inside this lambda, it still refers to the condition data, because the inner
                    // lambda names its own parameter.
                    it.tarifFilterEnum?.let {tarifFilterEnum ->
                        if(tarifFilterEnum != TarifFilterEnum.IS_CHANGEABLE){
                            transferFee = it.transferFee
                        }
                    }
                }
            }

            if (data.productTarget != null) {
                productTariffs = data.productTarget?.tariffList
                productTariffOptions = data.productTarget?.tariffOptionList
            }
            documents = data.tariffDocumentDataList

            //fill out the strings
            headline = data.headline ?: ""
            subline = data.subline ?: ""


            //fill out the basic price
            data.basicFee?.let {
                basicFee = it
                basicFeeText = UiHelpers.formatPrice(it, true)
            }

            //fill out the duration
            val currencySymbol = WordingManager.getInstance().lookup("gui_symbol_euro", "")
            // Without a Context, durationText keeps its earlier value, which is empty by default.
            if (context != null) {
                durationText = UiHelpers.formatDuration(
                    context,
                    data.isAutomaticExtension,
                    data.duration,
                    2132017651,
                    2132017650,
                    currencySymbol,
                    true,
                    null
                )
            }

            shortCopy = ""


            //short copy:
            if (type == "tariff") {
                val features: List<TariffFeatureData>? = data.features
                if (features != null) {
                    val size = features.size
                    // The "<br>" separator depends on the index, not on what was already written.
                    // Features ["A"/"B", null, "C"/empty] yield "A B<br>C", and a null first
                    // feature still makes the second one start with "<br>".
                    for (i in 0 until size) {
                        val f = features[i]
                        if (f != null) {
                            if (i > 0) {
                                shortCopy += "<br>"
                            }
                            if (!TextUtils.isEmpty(f.headline)) {
                                shortCopy += f.headline
                            }
                            if (!TextUtils.isEmpty(f.subline)) {
                                shortCopy += " " + f.subline
                            }
                        }
                    }
                } else {
                    // For a tariff without a feature list, data.shortCopy must be non-null at this
                    // point.
                    shortCopy = data.shortCopy!!
                }

                //determine icon from tariff selection
                if(filterEnum == TarifFilterEnum.IS_CHANGEABLE){
                    iconType = 1
                    iconLabel = WordingManager.getInstance().getText(context?.getString(2132020850))
                }
                // The three checks are independent ifs on filterEnum, which holds the selection's
                // value or the default. Any other value leaves iconType and iconLabel unchanged.
                if(filterEnum == TarifFilterEnum.IS_RENEWABLE_WITHOUT_HARDWARE){
                    iconType = 4
                    iconLabel = WordingManager.getInstance().getText(context?.getString(2132020880))
                }
                if(filterEnum == TarifFilterEnum.IS_RENEWABLE_WITH_HARDWARE){
                    iconType = 5
                    iconLabel = WordingManager.getInstance().getText(context?.getString(2132020879))
                }

            } else {
                // Only the state "booked_single" picks the first resource. With a null Context,
                // the text passed to getText falls back to an empty string.
                if (type == "tariff_option" && data.isBookable) {
                    // icon label
                    val size = if (data.state != null && !TextUtils.isEmpty(data.state)
                        && data.state == "booked_single"
                    ) {
                        context?.getString(2132020896)
                    } else {
                        context?.getString(2132020914)
                    } ?: ""
                    iconType = 1
                    iconLabel = WordingManager.getInstance().getText(size)
                }
                // Unlike the tariff branch, a missing shortCopy here leaves the empty string set
                // above.
                if (data.shortCopy != null) {
                    shortCopy = data.shortCopy
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object TariffDetailsViewModelCompanion {
        @JvmField
        val CREATOR: Parcelable.Creator<TariffDetailsViewModel?> = object : Parcelable.Creator<TariffDetailsViewModel?> {
            override fun createFromParcel(source: Parcel): TariffDetailsViewModel? {
                return TariffDetailsViewModel(source)
            }

            override fun newArray(size: Int): Array<TariffDetailsViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
