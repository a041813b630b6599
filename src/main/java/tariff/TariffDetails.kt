/*
 * Builds the display model for a tariff detail view from a nullable tariff item at construction.
 * It copies raw fields and derives formatted texts through TariffHelper and UiHelpers; a null item
 * leaves all defaults. Unlike TariffBasicInfo, the date fields keep the item's nulls.
 */
package tariff

import android.content.Context
import android.text.TextUtils
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.UiHelpers
import app.image.TariffHelper
import java.util.Locale

class TariffDetails(val context: Context, val tariffItem: TariffItemData?) {

    var id = ""
    var type = ""
    var state = ""
    var stateDate: String? = ""
    var expirationDate: String? = ""
    var expirationDateTime: String? = ""
    var priceText = ""
    var headlineText = ""
    var bookingInfo: String? = null
    var expirationLabel: String? = null
    var shortCopy: String? = null
    var textInfo: String? = null
    var cancelable = false
    var canceled = false
    var contractChangeable = false
    var renewable = false
    var tariffOption = false
    var volumeText: String? = null

    init {
        tariffItem?.let { item ->
            id = item.id.orEmpty()
            type = item.type.orEmpty()
            state = item.state.orEmpty()
            stateDate = item.stateDate
            expirationDateTime = item.expirationDateTime
            expirationDate = item.expirationDate
            cancelable = item.isCancelable
            canceled = item.isCanceled
            renewable = item.isRenewable
            contractChangeable = item.isContractChangeable
            shortCopy = item.shortCopy
            textInfo = item.textInfo
            // True only for a non-empty id whose type is exactly tariff_option; the raw item.id is
            // checked, not the emptied copy.
            tariffOption = !TextUtils.isEmpty(item.id) && item.type == "tariff_option"

            val utils = TariffHelper
            // Uses the sub-headline builder with the normalized type and id; a null headline is
            // passed as an empty string.
            headlineText = utils.buildTariffSubHeadline(context, type, id, item.headline.orEmpty(), item.subline)
            // The status text is only set for items other than the currently booked tariff
            if (UserDataManager.getInstance().tariffOverview?.bookedTariff?.id != id) {
                bookingInfo = utils.getStatusText(context, item)
            }

            // The label is derived from both raw expiration values, either of which may be null.
            expirationLabel = utils.formatDateText(context, expirationDate, expirationDateTime)

            priceText = UiHelpers.getDurationSuffix(item, context)

            val volume = item.inclusiveVolume
            // Joins the number and the uppercased unit with one space, so under the German locale
            // a unit of gb becomes GB.
            volumeText =
                "${UiHelpers.formatDecimalTrimmed(volume?.toDouble())} ${item.inclusiveVolumeUnit?.uppercase(Locale.GERMAN)}"
        }
    }

}
