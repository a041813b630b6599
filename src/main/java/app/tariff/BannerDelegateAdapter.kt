/*
 * Feeds a list of ViewModelBase items into a delegation adapter whose only delegate, registered
 * under view type 0, renders them through AvatarDelegate and reports clicks to the given listener.
 */
package app.tariff

import app.ui.consent.AvatarDelegate
import de.elralia.android.model.viewmodels.ViewModelBase
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class BannerDelegateAdapter(items: MutableList<ViewModelBase>?, listener: AvatarDelegate.AvatarClickListener?) :
    ListDelegationAdapter<List<ViewModelBase>>() {
    init {
        delegatesManager = AdapterDelegatesManager<List<ViewModelBase>>()
        delegatesManager.addDelegate(0, AvatarDelegate(listener))
        setItems(items)
    }

    companion object
}
