package app.tariff

import android.content.Context
import app.detail.adapters.ConsumptionDetailDelegate
import w3.d_2
import w3.e_2

class ItemListAdapter(context: Context, items: List<Any>) : e_2() {
    init {
        a = d_2()
        // ConsumptionDetailDelegate is the only delegate given here.
        a.c(ConsumptionDetailDelegate(context))
        a(items)
    }
}
