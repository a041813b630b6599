/*
 * Renders ServiceSectionVM entries as plain section headings in the service list. isForViewType
 * and onBindViewHolder cast the list to ListItem and forward to matchesItem and bindItem, which
 * only copies the title into the heading text.
 */
package app.service.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import tariff.ListItem
import tariff.ServiceSectionVM

class ServiceSectionAdapter : AdapterDelegate<List<Any>>() {

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return matchesItem(items as List<ListItem>, position)
    }

    override fun onBindViewHolder(
        items: List<Any>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        bindItem(items as List<ListItem>, position, holder, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.service_section_layout, parent, false))
    }

    /**
     * Only ServiceSectionVM positions match, so the casts in bindItem cannot fail for positions
     * routed here.
     */
    fun matchesItem(items: List<ListItem>, position: Int): Boolean = items[position] is ServiceSectionVM

    fun bindItem(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The heading gets no click listener, so unlike the link and topic rows a tap on it does
        // nothing.
        val topicViewHolder = holder as SectionViewHolder
        val titleVM = items[position] as ServiceSectionVM
        topicViewHolder.text.text = titleVM.title
    }

    /**
     * Class as ViewHolder
     */
    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: CustomTextView = itemView.findViewById(R.id.section_title)
    }
}
