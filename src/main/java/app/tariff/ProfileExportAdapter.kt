/*
 * Fills the base class's own manager with three delegates and hands clickListener to both the link
 * and the button delegate.
 */
package app.tariff

import android.content.Context
import android.view.View
import app.ui.consent.UserDataButtonDelegate
import app.ui.consent.UserDataLinkDelegate
import app.ui.consent.UserDataRawTextDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * The list of the data export and number port-out screens: label/value rows (StringPairFlagVM),
 * link texts (StringHolderVM) and the download button (StringValueVM); a tap on either calls clickListener.
 */
class ProfileExportAdapter(
    items: List<Any>?,
    clickListener: View.OnClickListener?,
    context: Context?
) : ListDelegationAdapter<List<Any>>() {

    /**
     * Each registration takes the next free view type, so the order of these lines fixes the
     * number each delegate gets.
     */
    init {
        delegatesManager.addDelegate(UserDataRawTextDelegate(context))
        delegatesManager.addDelegate(UserDataLinkDelegate(clickListener))
        delegatesManager.addDelegate(UserDataButtonDelegate(clickListener))
        setItems(items)
    }
}
