/*
 * Places a fixed separator row wherever the list holds an IntValueViewModel. The row is only the
 * inflated item_separator layout: onCreateViewHolder inflates it once per holder and
 * onBindViewHolder sets nothing, so the model's contents never reach the screen.
 */
package app.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.IntValueViewModel
import de.elralia.android.model.viewmodels.ViewModelBase
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class SeparatorDelegate(private val context: Context) : AdapterDelegate<List<ViewModelBase>>() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is IntValueViewModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        SeparatorHolder(LayoutInflater.from(context).inflate(R.layout.item_separator, parent, false))

    /**
     * Nothing needs binding: every separator looks the same, so a reused holder needs no reset.
     */
    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
    }

    inner class SeparatorHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
