/*
 * Shows a BlankModel row as the item_tariff_detail_layer layout, whose look comes entirely from
 * that layout. Binding does nothing; the only setup happens when LayerHolder is created.
 */
package app.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.BlankModel
import de.elralia.android.model.viewmodels.ViewModelBase
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class TariffLayerDelegate(private val context: Context) : AdapterDelegate<List<ViewModelBase>>() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is BlankModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        LayerHolder(LayoutInflater.from(context).inflate(R.layout.item_tariff_detail_layer, parent, false))

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
    }

    inner class LayerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The safe call skips this setup when the layout has no shadow view. Otherwise that
            // view gets a software layer instead of being drawn by the hardware pipeline; this
            // runs once per holder, not on each bind.
            itemView.findViewById<View>(R.id.shadow)?.apply {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
        }
    }
}
