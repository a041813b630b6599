/*
 * Builds the profile list adapter by registering each profile row delegate under a fixed view type
 * number and then setting the initial list. The shared click listener goes to the simple, address,
 * payment and push delegates. The other delegates receive only the context.
 */
package app.tariff

import android.content.Context
import android.view.View
import de.elralia.android.model.adapter.delegate.profile.EmptyDelegate
import de.elralia.android.model.adapter.delegate.profile.SimpleDataDelegate
import de.elralia.android.model.adapter.delegate.profile.UserAvatarDelegate
import de.elralia.android.model.adapter.delegate.profile.UserDataAddressDelegate
import de.elralia.android.model.adapter.delegate.profile.UserDataElraliaSimDelegate
import de.elralia.android.model.adapter.delegate.profile.UserDataPaymentDelegate
import de.elralia.android.model.adapter.delegate.profile.UserDataSectionDelegate
import de.elralia.android.model.adapter.delegate.profile.UserDataSingleTextDelegate
import de.elralia.android.model.adapter.delegate.profile.UserDataSwitchDelegate
import de.elralia.android.model.adapter.delegate.profile.UserPushDelegate
import de.elralia.android.model.adapter.delegate.profile.VersionDelegate
import de.elralia.android.model.viewmodels.ViewModelBase
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

class ProfileDelegateAdapter(
    context: Context,
    list: List<ViewModelBase>?,
    listener: View.OnClickListener,
) : ListDelegationAdapter<List<ViewModelBase>>() {
    init {
        delegatesManager = AdapterDelegatesManager<List<ViewModelBase>>()
        // Each number is explicit, so it stays tied to its delegate whatever the registration
        // order; 11 is registered before 7, and 9 is unused. Registering a second delegate under a
        // number already taken throws.
        delegatesManager.addDelegate(0, SimpleDataDelegate(listener))
        delegatesManager.addDelegate(1, UserDataAddressDelegate(listener))
        delegatesManager.addDelegate(2, UserDataPaymentDelegate(listener))
        delegatesManager.addDelegate(3, UserDataSingleTextDelegate(context))
        delegatesManager.addDelegate(4, EmptyDelegate(context))
        delegatesManager.addDelegate(5, VersionDelegate(context))
        delegatesManager.addDelegate(6, UserDataSwitchDelegate(context))
        delegatesManager.addDelegate(11, UserPushDelegate(context, listener))
        delegatesManager.addDelegate(7, UserAvatarDelegate(context))
        delegatesManager.addDelegate(8, UserDataElraliaSimDelegate(context))
        delegatesManager.addDelegate(10, UserDataSectionDelegate(context))
        // A null list gives an empty adapter.
        setItems(list)
    }
}
