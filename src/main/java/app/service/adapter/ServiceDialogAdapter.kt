/*
 * Shows service dialog topics as rows of the inherited topic layout. Tapping a row copies the
 * headline, copy and main button text into a DialogBundle and hands it to DialogManager.
 */
package app.service.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.model.singleton.DialogManager
import app.dialog.DialogBundle
import tariff.ListItem
import tariff.ServiceDialogVM

class ServiceDialogAdapter : ServiceTopicAdapter(0) {

    override fun isForViewType(items: List<ListItem>, position: Int): Boolean {
        return matchesItem(items, position)
    }

    override fun matchesItem(items: List<ListItem>, position: Int): Boolean {
        return items[position] is ServiceDialogVM
    }

    override fun onBindViewHolder(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindItem(items, position, holder, payloads)
    }

    override fun bindItem(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val topicHolder = holder as TopicViewHolder
        val topic = items[position] as ServiceDialogVM
        // The row shows the label, while the dialog uses the separate headline, copy and button
        // fields.
        topicHolder.text.text = topic.label

        topicHolder.itemView.setOnClickListener { view -> openDialog(topic, view) }
    }

    private fun openDialog(dialog: ServiceDialogVM, view: View) {
        val bundle = DialogBundle()
        bundle.headline = dialog.headline
        bundle.copy = dialog.copy
        bundle.buttonMain = dialog.buttonMain

        // The dialog is shown from the tapped view's context, with null as the third argument.
        DialogManager.showDialog(view.context, bundle.toBundle(), null)
    }
}
