/*
 * Shows a fixed list of view models through a fresh delegate manager that holds the text-row
 * delegate under view type 0 and the e-mail-row delegate under view type 1.
 */
package app.tariff

import android.view.View
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import de.elralia.android.model.adapter.delegate.profile.ProfileEmailRowDelegate
import de.elralia.android.model.adapter.delegate.profile.ProfileTextRowDelegate
import de.elralia.android.model.viewmodels.ViewModelBase

/**
 * The rows inside a profile tile: a LabeledChoice as a text row, a LabelEntry as an e-mail row whose
 * button goes to clickListener. A selected text row reports to callback.
 */
class ItemAdapter(
    items: List<ViewModelBase>,
    callback: PageCallback?,
    clickListener: View.OnClickListener?
) : ListDelegationAdapter<List<ViewModelBase>>() {
    init {
        // Replaces the manager the base class made, so only the two delegates registered below
        // exist.
        delegatesManager = AdapterDelegatesManager<List<ViewModelBase>>()
        delegatesManager.addDelegate(0, ProfileTextRowDelegate(callback))
        delegatesManager.addDelegate(1, ProfileEmailRowDelegate(clickListener))
        setItems(items)
    }

    /**
     * Handed to ProfileTextRowDelegate, which reports through it; a null callback is passed on as
     * it is.
     */
    interface PageCallback {
        fun onSimProviderRecognized(viewModel: ViewModelBase?)
    }
}
