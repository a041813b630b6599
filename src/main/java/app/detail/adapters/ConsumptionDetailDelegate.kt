/*
 * Shows each ConsumptionItem in a list of ViewModelBase rows as one item_consumption row with
 * three text views. The adapter calls isForViewType to route a row here. It then calls
 * onCreateViewHolder to inflate the layout and cache its views in ConsumptionHolder. Finally
 * onBindViewHolder copies the item's fields into those views.
 */
package app.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.adapter.delegate.profile.ProfileActionDelegate
import de.elralia.android.model.viewmodels.ConsumptionItem
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView

/**
 * Extends ProfileActionDelegate rather than AdapterDelegate; only isForViewType, onCreateViewHolder and
 * onBindViewHolder are overridden here.
 */
class ConsumptionDetailDelegate(private val context: Context) : ProfileActionDelegate() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is ConsumptionItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ConsumptionHolder(LayoutInflater.from(context).inflate(R.layout.item_consumption, parent, false))

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ConsumptionHolder).run {
            // This cast holds only because isForViewType routed this position here; any other type
            // throws ClassCastException.
            val item = items[position] as ConsumptionItem
            // The item's title goes into valueView and its dateText into titleView below, so view
            // names and field names do not line up.
            this.valueView.setFormattedText(item.title)
            // The literal "quantity" means no amount is shown: a value of "quantity" empties
            // quantityView, while anything else, such as "3", is shown as it is. The else branch
            // also clears text that a reused holder may still carry from an earlier row.
            if (item.value != "quantity") {
                this.quantityView.setFormattedText(item.value)
            } else {
                this.quantityView.setFormattedText("")
            }
            this.titleView.setFormattedText(item.dateText)
        }
    }

    inner class ConsumptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val valueView: CustomTextView = itemView.findViewById(R.id.consumption_value)
        val quantityView: CustomTextView = itemView.findViewById(R.id.quantity)
        val titleView: CustomTextView = itemView.findViewById(R.id.consumption_title)
    }
}
