/*
 * Binds ServiceServiceVM rows by reusing the row layout and TopicViewHolder from
 * ServiceTopicAdapter, built with a subContent of 3, while replacing which items match and what a
 * tap does. A tap either shows an order status dialog or opens a fragment through
 * NavigationManager, and which of the two is decided at bind time from the item's backTarget.
 */
package app.service.adapter

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import app.dialog.OrderStatusHandler
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.ui.fragment.service.OpenSourceLicenseFragment
import tariff.ListItem
import tariff.ServiceServiceVM

/**
 * [ServiceServiceAdapter] helps to bind the items which has navigation
 */
class ServiceServiceAdapter : ServiceTopicAdapter(3) {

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

    override fun matchesItem(items: List<ListItem>, position: Int): Boolean =
        items[position] is ServiceServiceVM

    override fun bindItem(
        items: List<ListItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        val topicViewHolder = holder as TopicViewHolder
        val serviceVM = items[position] as ServiceServiceVM
        topicViewHolder.text.text = serviceVM.title
        // TextUtils.isEmpty is true for both null and an empty string, so either one leads to the
        // status dialog keyed by dialogKey.
        if (TextUtils.isEmpty(serviceVM.backTarget))
            topicViewHolder.itemView.setOnClickListener {
                OrderStatusHandler(it.context, serviceVM.dialogKey).showStatusDialog()
            }
        else {
            topicViewHolder.itemView.setOnClickListener {
                // This backTarget value opens the license screen with actionBarButton set to 1 and
                // no BACK_TARGET; every other non-empty value opens the item's own fragmentClass.
                if (serviceVM.backTarget == "OPEN_SOURCE_LICENSES") {
                    val data = Bundle()
                    data.putInt(
                        "actionBarButton",
                        1
                    )
                    NavigationManager.openFragment(
                        topicViewHolder.itemView.context,
                        OpenSourceLicenseFragment::class.java,
                        data,
                        -1
                    )
                } else {
                    val data = Bundle()
                    data.putString("BACK_TARGET", serviceVM.backTarget)
                    // SUB_CONTENT here comes from the item, not from the subContent of 3 that this
                    // adapter passes to its parent.
                    data.putInt("SUB_CONTENT", serviceVM.subContent)
                    NavigationManager.openFragment(it.context, serviceVM.fragmentClass, data, -1)
                }
            }
        }
    }
}
