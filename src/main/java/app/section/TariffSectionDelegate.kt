/*
 * Claims every IntValueThirdViewModel row and inflates the tariff spacer layout for it; since
 * binding does nothing, the row's look comes from the layout alone and whatever the view model
 * holds is not read.
 */
package app.section

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import de.elralia.android.R
import de.elralia.android.model.viewmodels.IntValueThirdViewModel
import de.elralia.android.model.viewmodels.ViewModelBase

/**
 * The space that closes a section of the tariff detail list (TariffDetailFragment adds an
 * IntValueThirdViewModel after the long copy); it shows no item data.
 */
class TariffSectionDelegate(private val context: Context) : AdapterDelegate<List<ViewModelBase?>>() {

    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean =
        items[position] is IntValueThirdViewModel

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        SectionHolder(LayoutInflater.from(context).inflate(R.layout.item_tariff_spacer, parent, false))

    /**
     * Empty: the holder has no views to fill, so a recycled spacer needs no reset.
     */
    override fun onBindViewHolder(items: List<ViewModelBase?>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
    }

    inner class SectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
