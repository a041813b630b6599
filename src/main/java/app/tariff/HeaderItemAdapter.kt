/*
 * Shows a list of mixed header items through two delegates, FlatrateAdapter at view type 0 and
 * IndividualCycleAdapter at view type 1, each built with the given context.
 */
package app.tariff

import android.content.Context
import app.detail.adapters.FlatrateAdapter
import app.detail.adapters.IndividualCycleAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class HeaderItemAdapter(context: Context, items: List<Any>) : ListDelegationAdapter<List<Any>>() {
    init {
        delegatesManager = AdapterDelegatesManager<List<Any>>()
        delegatesManager.addDelegate(0, FlatrateAdapter(context))
        delegatesManager.addDelegate(1, IndividualCycleAdapter(context))
        setItems(items)
    }

    companion object
}
