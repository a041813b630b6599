/*
 * Shows only the subline of a HeadlineSublineBasicViewModel, using
 * recycler_item_headline_subline_black; no other field of the model is read. Matching, inflating
 * and binding follow the same delegate path as the other row adapters. The single text view is
 * cached once in SublineViewHolder.
 */
package app.detail.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.HeadlineSublineBasicViewModel as TariffOptionSublineVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class TariffOptionSublineAdapter(val context: Context) :
    AdapterDelegate<List<ViewModelBase?>>() {

    override fun isForViewType(items: List<ViewModelBase?>, position: Int): Boolean {
        return isSublineItem(items, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return SublineViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.recycler_item_headline_subline_black,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(
        items: List<ViewModelBase?>,
        position: Int,
        viewHolder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindSublineItem(items, position, viewHolder, payloads)
    }

    private fun isSublineItem(items: List<ViewModelBase?>, position: Int): Boolean {
        return items[position] is TariffOptionSublineVM
    }

    private fun bindSublineItem(
        items: List<ViewModelBase?>,
        position: Int,
        viewholder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        // The cast holds only because this delegate is bound just for positions matched by
        // isSublineItem.
        val vm = items[position] as TariffOptionSublineVM
        val holder = viewholder as SublineViewHolder
        // A null or empty subline hides the view with GONE, leaving the row without visible text.
        // Both branches set visibility so that a recycled holder does not keep the previous row's
        // state.
        if (TextUtils.isEmpty(vm.subline)) {
            holder.textView.visibility = View.GONE
        } else {
            holder.textView.setFormattedText(vm.subline)
            holder.textView.visibility = View.VISIBLE
        }
    }

    inner class SublineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looks up the header_subtitle id inside this row's own inflated layout.
         */
        val textView: CustomTextView = itemView.findViewById(R.id.header_subtitle)
    }
}
