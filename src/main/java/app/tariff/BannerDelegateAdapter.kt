package app.tariff

import app.ui.consent.AvatarDelegate
import w3.d_2
import w3.e_2

class BannerDelegateAdapter(items: MutableList<Any?>?, listener: AvatarDelegate.AvatarClickListener?) :
    e_2() {
    /**
     * AvatarDelegate is the only delegate given here; a null listener is passed through as is.
     */
    init {
        a = d_2()
        // Key 0 is the only key used.
        a.a(0, AvatarDelegate(listener))
        a(items)
    }

    companion object
}
