/*
 * Renders ServiceLinkVM entries as tappable titled links and reports each tap to tracking. The
 * delegate manager routes matched positions through isForViewType and onBindViewHolder into
 * matchesItem and bindItem; bindItem sets the title and a click listener that opens either the app
 * store or the item's URL, then passes the title to trackLinkAction. Both the click branch and the
 * tracking choose their case by comparing the title with wording texts looked up through
 * WordingManager, so a title must equal one of those wordings exactly to be recognised.
 */
package app.service.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import tariff.ListItem
import tariff.ServiceLinkVM

class ServiceLinkAdapter : AdapterDelegate<List<Any>>() {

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
        return LinkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.service_link_layout, parent, false))
    }

    fun matchesItem(items: List<ListItem>, position: Int): Boolean = items[position] is ServiceLinkVM

    fun bindItem(items: List<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val linkViewHolder = holder as LinkViewHolder
        val linkVM = items[position] as ServiceLinkVM
        linkViewHolder.text.text = linkVM.title
        linkViewHolder.itemView.setOnClickListener {
            // The rating entry is recognised by its displayed text, not by its URL: a title equal
            // to the wording for apprating_dialog_text3 opens the store, and any other title opens
            // linkVM.url.
            if (linkViewHolder.text.text.toString() == WordingManager.getInstance()
                    .getText(it.context.getString(R.string.apprating_dialog_text3))
            ) {
                // The click context is cast to Activity, so the row must live in a view tree whose
                // context is an Activity, or a ClassCastException is thrown.
                UiHelpers.openAppStore(it.context as Activity)
            } else
                UiHelpers.openUri(it.context, Uri.parse(linkVM.url))

            // Tracking runs after navigation in both branches, whichever link was opened.
            trackLinkAction(linkVM.title, it.context)
        }
    }

    /**
     * The when compares the title with each wording text in turn and tracks only the first match;
     * a title equal to none of the five wordings sends no tracking event. Every call looks each
     * wording up again through WordingManager.
     */
    fun trackLinkAction(title: String, context: Context) {
        when (title) {
            WordingManager.getInstance().getText(context.getString(R.string.service_services_appraise)) -> {
                TrackingManager.getInstance(context).trackScreen(
                    "service:services:app appraisal:medallia",
                    "webview"
                )
            }
            WordingManager.getInstance().getText(context.getString(R.string.apprating_dialog_text3)) -> {
                TrackingManager.getInstance(context).trackScreen(
                    "service:services:app rating:google play",
                    "webview"
                )
            }
            WordingManager.getInstance().getText(context.getString(R.string.legal_information_title)) -> {
                TrackingManager.getInstance(context).trackScreen(
                    "service:imprint",
                    "content"
                )
            }
            WordingManager.getInstance().getText(context.getString(R.string.service_services_privacy)) -> {
                TrackingManager.getInstance(context).trackScreen(
                    "documents:data privacy statement",
                    "webview"
                )
            }
            WordingManager.getInstance().getText(context.getString(R.string.service_services_fact_sheet)) -> {
                TrackingManager.getInstance(context).trackScreen(
                    "documents:downloads:information sheets",
                    "webview"
                )
            }
        }
    }

    /**
     * Class as ViewHolder
     */
    class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: CustomTextView = itemView.findViewById(R.id.link)
    }
}
