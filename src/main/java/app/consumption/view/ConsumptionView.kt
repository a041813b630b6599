/*
 * Shows the consumption summaries from UserDataManager in a two-column grid, and hides the list
 * when there are none. The constructor attaches one ConsumptionAdapter. updateConsumption passes
 * it fresh summaries, and when setData returns true it installs a new GridLayoutManager whose
 * ConsumptionSpanLookup reads the same ConsumptionData.
 */
package app.consumption.view

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tariff.ConsumptionAdapter
import de.elralia.android.R
import de.elralia.android.model.apimodel.ConsumptionData
import de.elralia.android.model.singleton.UserDataManager

class ConsumptionView(contentView: View) {
    private var recyclerView: RecyclerView? = null
    private var adapter: ConsumptionAdapter? = null

    init {
        recyclerView = contentView.findViewById(R.id.consumption_container)

        if (recyclerView != null) {
            adapter = ConsumptionAdapter()
            recyclerView?.adapter = adapter
        }
    }

    fun updateConsumption(discountTextNeedsFavorite: Boolean) {
        // If the layout has no list view, no adapter exists and every call does nothing.
        if (recyclerView == null) return

        val consumption = UserDataManager.getInstance().consumption

        val summaries = consumption?.consumptionSummaryData

        if (consumption == null ||
            summaries == null || summaries!!.size <= 0) {
            recyclerView?.visibility = View.GONE
        } else {
            recyclerView?.visibility = View.VISIBLE
            // The layout manager is rebuilt only when setData returns true; otherwise the current
            // one and its span lookup stay in place.
            if (adapter?.setData(summaries!!, discountTextNeedsFavorite) == true) {
                val layoutManager = GridLayoutManager(recyclerView?.context, 2, GridLayoutManager.VERTICAL, false)
                layoutManager.spanSizeLookup = ConsumptionSpanLookup(consumption)
                recyclerView?.layoutManager = layoutManager
            }
        }
    }

    fun getItemCount(): Int {
        return adapter?.getItemCount() ?: 0
    }

    // The first item spans both columns when the item count is odd
    class ConsumptionSpanLookup(val dta: ConsumptionData) : GridLayoutManager.SpanSizeLookup() {

        /**
         * With 5 summaries, position 0 spans both columns and the other 4 fill two full rows; with
         * 4 summaries, every item takes one column.
         */
        override fun getSpanSize(position: Int): Int {
            return if (position == 0 && dta.consumptionSummaryData.size % 2 != 0) 2 else 1
        }
    }
}
