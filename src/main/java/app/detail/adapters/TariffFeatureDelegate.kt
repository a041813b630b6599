/*
 * Renders each TextPair row as a TariffDetailFeatureView, with the pair's first text as the
 * headline and its second as the subline. isForViewType selects the rows, and onCreateViewHolder
 * inflates item_tariff_detail_feature and finds the view once per holder. onBindViewHolder writes
 * both texts on every bind, so a reused holder shows only the current pair.
 */
package app.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.TextPair
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.TariffDetailFeatureView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class TariffFeatureDelegate(private val context: Context) : AdapterDelegate<List<ViewModelBase>>() {

    /**
     * Claims TextPair entries; the cast in onBindViewHolder relies on this check matching.
     */
    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is TextPair
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        FeatureHolder(LayoutInflater.from(context).inflate(R.layout.item_tariff_detail_feature, parent, false))

    /**
     * Both casts assume this delegate made the holder and the item passed isForViewType; any other
     * type throws ClassCastException.
     */
    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as FeatureHolder).run {
            val item = items[position] as TextPair
            this.featureView.setHeadline(item.first)
            this.featureView.setSubline(item.second)
        }
    }

    /**
     * Looks up feature_view once at creation, so binds skip the findViewById search.
     */
    inner class FeatureHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val featureView: TariffDetailFeatureView = itemView.findViewById(R.id.feature_view)
    }
}
