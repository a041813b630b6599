/*
 * Flattens a nullable tariff item into mutable display properties once, at construction; with a
 * null item all keep their empty, null or false defaults. The booking status text comes from
 * TariffHelper.
 */
package tariff

import android.content.Context
import de.elralia.android.model.apimodel.TariffItemData
import de.elralia.android.model.singleton.UserDataManager
import app.image.TariffHelper

class TariffBasicInfo(val context: Context, val tariffItem: TariffItemData?) {

    var id = ""
    var type = ""
    var state = ""
    var stateDate = ""
    var expirationDate: String? = null
    var expirationDateTime: String? = null
    var headline: String? = null
    var subline: String? = null
    var bookingInfo: String? = null
    var cancelable = false
    var canceled = false
    var renewable = false

    init {
        tariffItem?.let { item ->
            id = item.id.orEmpty()
            type = item.type.orEmpty()
            state = item.state.orEmpty()
            stateDate = item.stateDate.orEmpty()
            // Unlike expirationDateTime, this is forced non-null here, so a missing date becomes
            // an empty string.
            expirationDate = item.expirationDate.orEmpty()
            cancelable = item.isCancelable
            canceled = item.isCanceled
            renewable = item.isRenewable
            expirationDateTime = item.expirationDateTime

            // The headline is filled only for PUC users and otherwise stays null; the subline is
            // filled for every user type.
            val isPUC = UserDataManager.getInstance().getUserType(context) == "PUC"
            val original = item.original
            // An existing original wins outright: a null headline or subline on it is not filled
            // in from the item.
            if (original != null) {
                if (isPUC) {
                    headline = original.headline
                }
                subline = original.subline
            } else {
                if (isPUC) {
                    headline = item.headline
                }
                subline = item.subline
            }

            val utils = TariffHelper
            bookingInfo = utils.getStatusText(context, item)
        }
    }

}
