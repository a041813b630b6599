/*
 * Lists call-forwarding info topics as rows of the inherited topic layout and opens
 * ServiceFragment for the tapped topic. View creation and TopicViewHolder come from
 * ServiceTopicAdapter, while this class supplies only the item match and the binding.
 */
package app.service.adapter

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.ui.fragment.service.ServiceFragment
import tariff.ListItem
import tariff.ServiceCallForwardInfoVM

class CallForwardInfoAdapter : ServiceTopicAdapter(0) {

    override fun isForViewType(items: List<ListItem>, position: Int): Boolean {
        return matchesItem(items, position)
    }

    override fun matchesItem(items: List<ListItem>, position: Int): Boolean {
        return items[position] is ServiceCallForwardInfoVM
    }

    override fun onBindViewHolder(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindItem(items, position, holder, payloads)
    }

    override fun bindItem(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val topicHolder = holder as TopicViewHolder
        val topic = items[position] as ServiceCallForwardInfoVM
        // The topic id itself is the row text and is also passed on when the row is tapped.
        topicHolder.text.text = topic.topicId

        topicHolder.itemView.setOnClickListener {
            openServiceTopic(topic, topicHolder, it)
        }
    }

    private fun openServiceTopic(topic: ServiceCallForwardInfoVM, holder: TopicViewHolder, view: View) {
        // The fragment receives the forwarding id, the topic id and a fixed SUB_CONTENT value of
        // 6; -1 is passed as the last argument as given.
        val params = Bundle()
        params.putInt("callforwId", topic.callForwardId)
        params.putString("topicId", topic.topicId)
        params.putInt("SUB_CONTENT", 6)

        NavigationManager.openFragment(holder.itemView.context, ServiceFragment::class.java, params, -1)
    }
}
