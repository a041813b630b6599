/*
 * Fills the costs section from a list of cumulative cost entries. The subline text comes from the
 * wording, and each entry becomes a plain TextView added to the list layout. setCumulativeCosts
 * rebuilds the whole list on every call.
 */
package tiles

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import de.elralia.android.R
import de.elralia.android.model.apimodel.CumulativeConsumptionCostsRequestData
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers

/**
 * The cumulative costs section of the Status tab: one line per month with the costs of that month.
 * The section stays hidden until costs arrive (scope mydashboard:cumulativeconsumption).
 */
class PromotionsHelper(contentView: View) {
    private val container: View? = contentView.findViewById(R.id.costs_container)
    private val subline: TextView? = contentView.findViewById(R.id.costs_subline)
    private val list: LinearLayout? = contentView.findViewById(R.id.costs_list)

    init {
        container?.visibility = View.GONE
    }

    fun setCumulativeCosts(costs: List<CumulativeConsumptionCostsRequestData.CumulativeCosts>) {
        // Without the list view the call does nothing, so neither the subline nor the visibility
        // changes.
        val list = list ?: return
        val context = list.context
        val key = context.getString(R.string.dashboard_costs_subline)
        subline?.text = WordingManager.getInstance().lookup(key, key)
        // Clearing first keeps rows from a previous call from piling up.
        list.removeAllViews()
        for (cost in costs) {
            val line = TextView(context)
            // The cost comes in cents as text; an unreadable value shows as 0.
            line.text = cost.month + ": " + UiHelpers.formatPrice(cost.cost.toIntOrNull(), true) + " €"
            list.addView(line)
        }
        // An empty list hides the section again, even if it was shown before.
        container?.visibility = if (costs.isEmpty()) View.GONE else View.VISIBLE
    }
}
