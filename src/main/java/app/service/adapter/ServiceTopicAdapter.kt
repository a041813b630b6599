/*
 * Base delegate for topic rows: it inflates the link row layout, shows a ServiceTopicVM title and,
 * on tap, opens ServiceFragment for that topic through NavigationManager. It is open so that
 * subclasses such as ServiceServiceAdapter keep onCreateViewHolder and TopicViewHolder while
 * overriding matchesItem and bindItem, which isForViewType and onBindViewHolder reach by virtual
 * dispatch.
 */
package app.service.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.ui.fragment.service.ServiceFragment
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import tariff.ListItem
import tariff.ServiceTopicVM

/**
 * [ServiceTopicAdapter] helps to bind the items which has some nested navigation and click action
 */
open class ServiceTopicAdapter(var subContent: Int) : AdapterDelegate<List<Any>>() {

    /**
     * A subContent of 0 is replaced by 1, so the value is not 0 right after construction;
     * ServiceTopicAdapter(0) sends 1, while ServiceTopicAdapter(3) sends 3.
     */
    init {
        if (subContent == 0)
            subContent = 1
    }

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
        return TopicViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.service_link_layout, parent, false))
    }

    open fun matchesItem(items: List<ListItem>, position: Int): Boolean = items[position] is ServiceTopicVM

    open fun bindItem(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val topicViewHolder = holder as TopicViewHolder
        val topicVM = items[position] as ServiceTopicVM
        topicViewHolder.text.text = topicVM.title

        // subContent is read when the row is tapped, not when it is bound, so a later change to
        // the var affects rows already on screen.
        topicViewHolder.itemView.setOnClickListener {
            val data = Bundle()
            data.putString("topicId", topicVM.topicId)
            data.putInt("SUB_CONTENT", subContent)
            NavigationManager.openFragment(
                it.context,
                ServiceFragment::class.java,
                data,
                3
            )
        }
    }

    /**
     * Class as ViewHolder
     */
    class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.link)
    }
}
