/*
 * Shows a section heading row in a delegated RecyclerView list: any StringWrapperVM item, imported
 * under the alias UserDataSectionVM, is claimed by this delegate, and binding writes its value
 * into the title view. It keeps no state between binds.
 */
package de.elralia.android.model.adapter.delegate.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.StringWrapperVM as UserDataSectionVM
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView

class UserDataSectionDelegate(private val context: Context):ProfileActionDelegate() {
    override fun isForViewType(items: List<ViewModelBase>, position: Int) = isSectionItem(items, position)
    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payLoads: MutableList<Any>)
            = bindViewHolder(items, position, holder as SectionViewHolder)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Inflates with the constructor's context rather than parent.context, so the row's
        // resources and theme follow that context.
        val view = LayoutInflater.from(context).inflate(R.layout.item_user_data_section_title, parent, false)
        return SectionViewHolder(view)
    }

    private inner class SectionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val titleView: CustomTextView = view.findViewById(R.id.section_title)
    }

    /**
     * Casts the untyped list and holder, then binds like onBindViewHolder; payLoads is ignored.
     */
    fun bind(items: MutableList<Any>, position: Int, holder: RecyclerView.ViewHolder, payLoads: List<Any>) {
        bindViewHolder(items as List<ViewModelBase>, position, holder as SectionViewHolder)
    }

    private fun bindViewHolder(items:List<ViewModelBase>, position: Int, holder: SectionViewHolder) {
        val item = items[position] as UserDataSectionVM
        holder.titleView.text = item.value
    }

    private fun isSectionItem(items: List<ViewModelBase>, position: Int) = items[position] is UserDataSectionVM
}
