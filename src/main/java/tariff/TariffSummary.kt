/*
 * Builds a summary display model from a nullable tariff item at construction, in the same way as
 * TariffDetails. It uses the full headline builder and a formatted basic fee instead of volume and
 * contract flags. A null item leaves all defaults.
 */
package tariff

import android.content.Context
import android.text.TextUtils
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.utils.UiHelpers
import app.image.TariffHelper

class TariffSummary(val context: Context, val tariffItem: TariffItemData?) {

    var id = ""
    var type = ""
    var state = ""
    var stateDate: String? = ""
    var expirationDate: String? = ""
    var expirationDateTime: String? = null
    var textInfo: String? = null
    var canceled = false
    var renewable = false
    var tariffOption = false
    var bookingInfo: String? = null
    var expirationLabel: String? = null
    var headlineText = ""
    var priceText = ""
    var basicFee = ""

    init {
        tariffItem?.let { item ->
            id = item.id.orEmpty()
            type = item.type.orEmpty()
            state = item.state.orEmpty()
            stateDate = item.stateDate
            expirationDate = item.expirationDate
            expirationDateTime = item.expirationDateTime
            canceled = item.isCanceled
            renewable = item.isRenewable
            textInfo = item.textInfo
            // Set only when the item's own id is non-empty and its type is exactly tariff_option.
            tariffOption = !TextUtils.isEmpty(item.id) && item.type == "tariff_option"

            val utils = TariffHelper
            // Full headline variant, not the sub-headline one; a null item headline is passed as
            // empty.
            headlineText = utils.buildTariffHeadline(context, type, id, item.headline.orEmpty(), item.subline)
            // The status text is only set for items other than the currently booked tariff
            if (UserDataManager.getInstance().tariffOverview?.bookedTariff?.id != id) {
                bookingInfo = utils.getStatusText(context, item)
            }

            expirationLabel = utils.formatDateText(context, expirationDate, expirationDateTime)
            priceText = UiHelpers.getDurationSuffix(item, context)

            // Without a fee, basicFee stays an empty string; otherwise the formatPrice output gets
            // a space and a euro sign appended.
            if (item.basicFee != null) {
                basicFee = UiHelpers.formatPrice(item.basicFee, true) + " €"
            }
        }

    }
}
