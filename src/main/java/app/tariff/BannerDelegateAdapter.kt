package app.tariff

import app.ui.consent.AvatarDelegate
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class BannerDelegateAdapter(items: MutableList<Any?>?, listener: AvatarDelegate.AvatarClickListener?) :
    ListDelegationAdapter<List<Any>>() {
    /**
     * AvatarDelegate is the only delegate given here; a null listener is passed through as is.
     */
    init {
        delegatesManager = AdapterDelegatesManager<List<Any>>()
        // Key 0 is the only key used.
        delegatesManager.addDelegate(0, AvatarDelegate(listener))
        setItems(items)
    }

    companion object
}
