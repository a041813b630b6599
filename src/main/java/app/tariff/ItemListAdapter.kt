/*
 * Renders every item of the given list through ConsumptionDetailDelegate, the only delegate on a
 * freshly created manager.
 */
package app.tariff

import android.content.Context
import app.detail.adapters.ConsumptionDetailDelegate
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ItemListAdapter(context: Context, items: List<Any>) : ListDelegationAdapter<List<Any>>() {
    init {
        delegatesManager = AdapterDelegatesManager<List<Any>>()
        delegatesManager.addDelegate(ConsumptionDetailDelegate(context))
        setItems(items)
    }
}
