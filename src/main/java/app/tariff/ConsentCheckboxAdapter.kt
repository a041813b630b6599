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
import w3.e_2

class ConsentCheckboxAdapter(
    context: Context?,
    items: List<Any>?,
    gdprClickListener: CustomCheckbox.CheckedChangeListener?,
    clickListener: CompoundButton.OnCheckedChangeListener?,
    javascriptCallback: TextViewClickMovement.JavascriptCallback?
) : e_2() {

    init {
        // context is declared nullable but must not be null here; !! throws otherwise.
        a.c(ConsentTextDelegate(context!!, javascriptCallback))
        a.c(GdprCheckboxDelegate(gdprClickListener, javascriptCallback))
        a.c(GdprLinkDelegate())
        a.c(GdprSwitchDelegate(clickListener))
        a.c(GdprLineDelegate())
        // Items are passed only after all five delegates have been given.
        a(items)
    }
}
