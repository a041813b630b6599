package app.tariff

import android.content.Context
import app.detail.adapters.FlatrateAdapter
import app.detail.adapters.IndividualCycleAdapter
import w3.d_2
import w3.e_2

class HeaderItemAdapter(context: Context, items: List<Any>) : e_2() {
    init {
        a = d_2()
        // Keys 0 and 1 are paired with FlatrateAdapter and IndividualCycleAdapter.
        a.a(0, FlatrateAdapter(context))
        a.a(1, IndividualCycleAdapter(context))
        a(items)
    }

    companion object
}
