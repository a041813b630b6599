/*
 * Renders a mixed list of consent items by handing each item to the first of five delegates that
 * accepts it: consent text, GDPR checkbox, link, switch and line. Checkbox changes, switch changes
 * and JavaScript text callbacks go to the listeners given. context must be non-null.
 */
package app.tariff

import android.content.Context
import android.widget.CompoundButton
import app.ui.consent.ConsentTextDelegate
import app.ui.consent.GdprCheckboxDelegate
import app.ui.consent.GdprLineDelegate
import app.ui.consent.GdprLinkDelegate
import app.ui.consent.GdprSwitchDelegate
import de.elralia.android.ui.view.text.CustomCheckbox
import de.elralia.android.utils.helper.TextViewClickMovement
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ConsentCheckboxAdapter(
    context: Context?,
    items: List<Any>?,
    gdprClickListener: CustomCheckbox.CheckedChangeListener?,
    clickListener: CompoundButton.OnCheckedChangeListener?,
    javascriptCallback: TextViewClickMovement.JavascriptCallback?
) : ListDelegationAdapter<List<Any>>() {

    init {
        // Uses the manager the base class creates. Delegates added without a view type get one in
        // order of addition, so this order fixes their view types.
        delegatesManager.addDelegate(ConsentTextDelegate(context!!, javascriptCallback))
        delegatesManager.addDelegate(GdprCheckboxDelegate(gdprClickListener, javascriptCallback))
        delegatesManager.addDelegate(GdprLinkDelegate())
        delegatesManager.addDelegate(GdprSwitchDelegate(clickListener))
        delegatesManager.addDelegate(GdprLineDelegate())
        setItems(items)
    }
}
