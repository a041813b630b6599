/*
 * Claims every FlagVM row of the profile list and gives it a view inflated from row_empty_profile,
 * held by an EmptyViewHolder with no view references and no bind override here.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.FlagVM
import de.elralia.android.model.viewmodels.ViewModelBase

class EmptyDelegate(private val context: Context) : ProfileActionDelegate() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return isEmptyItem(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return onCreateEmptyViewHolder(parent)
    }

    private fun isEmptyItem(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is FlagVM
    }

    private fun onCreateEmptyViewHolder(parent: ViewGroup): EmptyViewHolder {
        // Inflates with the Context passed to the constructor rather than parent.context, so the
        // row's styling follows that context.
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView attaches the returned view itself;
        // passing parent still lets the layout's params resolve against it.
        val view = layoutInflater.inflate(R.layout.row_empty_profile, parent, false)
        return EmptyViewHolder(view)
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
