/*
 * Turns a TariffItemData into the display strings of a price block: the current and struck-through
 * price, price and duration labels, state text and cancellation notes. bind does all of this and
 * does nothing when context or data is null; fields it does not reach keep their previous values.
 * Wording keys are resolved through WordingManager, dates and amounts are formatted through
 * UiHelpers, and {DATE} and {DURATION} placeholders are replaced in the fetched texts. Only a
 * marker int is parcelled, so a restored instance has default fields.
 */
package de.elralia.android.model.viewmodels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import de.elralia.android.R
import de.elralia.android.model.apimodel.DurationData
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.apimodel.TariffItemStyle
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import kotlin.math.max

class TariffPriceViewModel : ViewModelBase() {

    var basicFee: String? = ""
    var priceLabel: String? = ""
    var durationLabel: String? = ""
    var stateLabel: String? = ""
    var possibleCancellation: String? = null

    var cancellationDate: String? = null
    var strikePrice: String? = ""

    fun bind(context: Context?, data: TariffItemData?, type: String?, isTariffOrder:Boolean, discount:Int, style: TariffItemStyle?){
        context?.let {  contextSfa->

            data?.let { dataSfa->

                if (discount > 0 && style == TariffItemStyle.STRIKE) {
                    // The undiscounted fee is kept as a strike price only when a discount applies
                    // and the style asks for strike-through.
                    strikePrice = UiHelpers.formatPrice(dataSfa.basicFee, true)
                }



                // A null fee counts as 0 and the result never drops below 0: fee 999 with discount
                // 200 formats 799, while fee 100 with discount 300 formats 0.
                basicFee = UiHelpers.formatPrice(
                    max(0.0, ((dataSfa.basicFee ?: 0)- discount).toDouble()).toInt(), true)

                var duration = dataSfa.duration

                // Non-PUC tariffs without a duration fall back to 28 days, which then feeds the
                // price label.
                if(duration == null && dataSfa.type != null && dataSfa.type == "tariff" && "PUC" != UserDataManager.getInstance().getUserType(contextSfa)) {

                    duration = DurationData(28, "day")
                }

                val euro = WordingManager.getInstance().lookup("gui_symbol_euro", "")
                priceLabel = UiHelpers.formatDuration(contextSfa, dataSfa.isAutomaticExtension, duration, R.string.cta_label_per_month_txt, R.string.cta_label_per_day_txt, euro, true, "*")



                // Only options and promotions get a duration label; every other type clears it.
                if(dataSfa.type != null && (dataSfa.type == "tariff_option" || dataSfa.type == "promotion")) {

                    val durationString = UiHelpers.formatDuration(contextSfa, dataSfa.isAutomaticExtension, duration, R.string.option_period_month_day, R.string.option_period_day, null, false, null)


                    // The duration is wrapped in the notice-period wording only when it is
                    // non-empty, has a unit and the item is not explicitly non-extending; a null
                    // isAutomaticExtension still counts as extending here.
                    if(!TextUtils.isEmpty(durationString) && duration?.unit != null && dataSfa.isAutomaticExtension != false){

                        val msg = contextSfa.getString(R.string.option_booked_with_notice_period)
                        durationLabel = WordingManager.getInstance().getText(msg).replace("{DURATION}", durationString, false)

                    }else{
                        durationLabel = durationString
                    }

                }else {
                    durationLabel = ""
                }

                if(!TextUtils.isEmpty(dataSfa.state)){
                    var stateKey:String = ""

                    // Tariffs get a state key unless shown in a tariff order; other types get one
                    // only when they extend automatically. Otherwise stateKey stays empty.
                    if("tariff" == type){

                        if(!TextUtils.isEmpty(dataSfa.state) && !isTariffOrder) {

                            stateKey = "view_tariff-detail_state_" + dataSfa.state
                        }

                    }else {
                        if(!TextUtils.isEmpty(dataSfa.state)){

                            if(dataSfa.isAutomaticExtension == true) {

                                stateKey = "view_tariffoption-detail_state_" + dataSfa.state

                            }

                        }
                    }



                    var stateMsg = ""

                    // A booked_single state yields no text while the item is still bookable, so
                    // stateLabel is cleared; the wording key doubles as its own fallback text.
                    if(!TextUtils.isEmpty(dataSfa.state) && dataSfa.state != null && (dataSfa.state != "booked_single" || !dataSfa.isBookable)) {

                        val wording = WordingManager.getInstance().lookup(stateKey, stateKey)

                        stateMsg = if(dataSfa.stateDate != null && !TextUtils.isEmpty(dataSfa.stateDate)){

                            wording.replace("{DATE}", UiHelpers.formatDate(dataSfa.stateDate!!), false)

                        }else{
                            wording
                        }
                    }

                    stateLabel = stateMsg

                }



                // Cancellation notes apply only to tariffs outside a tariff order. Each note is
                // set only when its date is present; otherwise the field keeps its previous value.
                if (dataSfa.type != null && dataSfa.type == "tariff" && !isTariffOrder) {
                    if (dataSfa.possibleCancellationDate != null && !TextUtils.isEmpty(dataSfa.possibleCancellationDate)) {

                        val msg =  contextSfa.getString(R.string.cancellation_earliest_possible_ticket_to_txt)
                        possibleCancellation = WordingManager.getInstance().getText(msg).replace("{DATE}", UiHelpers.formatDate(dataSfa.possibleCancellationDate!!), false)

                    }

                    if (dataSfa.cancellationDate != null && !TextUtils.isEmpty(dataSfa.cancellationDate)) {

                        val msg =  contextSfa.getString(R.string.tariff_lebel_ending_txt)
                        cancellationDate = WordingManager.getInstance().getText(msg).replace("{DATE}", UiHelpers.formatDate(dataSfa.cancellationDate!!), false)

                    }

                }
            }

        }

    }


    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeInt(1)

    }

    override fun describeContents(): Int {

        return 0
    }

    class ParcelCreator : Parcelable.Creator<TariffPriceViewModel> {

        /**
         * Consumes the marker written by writeToParcel so the parcel stays aligned for the values
         * that follow.
         */
        override fun createFromParcel(source: Parcel): TariffPriceViewModel {
            source.readInt()

            return TariffPriceViewModel()
        }

        override fun newArray(size: Int): Array<TariffPriceViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
