/*
 * Binds LabeledLinkModel entries of a mixed ViewModelBase list to clickable rows through the
 * AdapterDelegate steps: isForViewType claims a position, onCreateViewHolder builds a
 * LinkViewHolder and onBindViewHolder fills it. A tap first sends a tracking event through
 * TrackingManager, then opens the model's url through UiHelpers if there is one.
 */
package app.detail.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.view.inflate
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.model.viewmodels.LabeledLinkModel
import de.elralia.android.model.viewmodels.ViewModelBase
import de.elralia.android.ui.view.text.CustomTextView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * Adapter to show a row containing a label and link to a document.
 * The divider is hidden for highlighted links.
 */
class TariffLinkAdapter : AdapterDelegate<List<ViewModelBase>>() {

    override fun isForViewType(items: List<ViewModelBase>, position: Int): Boolean {
        return isLinkItem(items, position)
    }

    override fun onBindViewHolder(items: List<ViewModelBase>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindLinkItem(items, position, holder, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return LinkViewHolder(parent.inflate(R.layout.tariff_detail_link_item, false))
    }

    fun isLinkItem(items: List<ViewModelBase>, position: Int): Boolean {
        return items[position] is LabeledLinkModel
    }

    fun bindLinkItem(
        items: List<ViewModelBase>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        // Both casts throw ClassCastException if another holder or item arrives, so isForViewType
        // must have claimed this position first. Payloads are ignored, so every bind redraws the
        // whole row.
        val linkViewHolder = holder as LinkViewHolder
        val tariffLinkModel:LabeledLinkModel = items[position] as LabeledLinkModel

            linkViewHolder.titleView.setFormattedText(tariffLinkModel.label)
            // The listener is replaced on each bind and captures this bind's model, so a recycled
            // row tracks and opens the item it now shows, not an earlier one.
            linkViewHolder.rowView.setOnClickListener { view: View? ->
                onLinkClicked(tariffLinkModel,this, linkViewHolder, view)
            }

            // Both branches set visibility because holders are recycled: a GONE left by a
            // highlighted row would otherwise stay on a plain one.
            if(tariffLinkModel.highlighted){
                linkViewHolder.dividerView.visibility = View.GONE
            }else{
                linkViewHolder.dividerView.visibility = View.VISIBLE
            }
    }

    fun onLinkClicked(viewModel: LabeledLinkModel, adapter: TariffLinkAdapter, holder: LinkViewHolder, v: View?){
        val url: String? = viewModel.url
        // Tracking runs before the url check, so a click is recorded even when the model has no
        // url and nothing opens.
        adapter.trackButtonClick(viewModel,holder.rowView.getContext())
        if (url != null)
            UiHelpers.openUri(holder.itemView.context, UiHelpers.getLinkUri(holder.itemView.context, url, true))
    }



    fun trackButtonClick(viewModel: LabeledLinkModel, context: Context?) {
        if (context == null) {
            return
        }
        val eventData = HashMap<String, String>()
        // Enabled models report a fixed location; others append the tariff name, so tariffName
        // "Basic" gives "tariff:change details:Basic".
        if (viewModel.enabled) {
            eventData["o.ButtonLocation"] = "tariff:details"
        } else {
            eventData["o.ButtonLocation"] = "tariff:change details:" + viewModel.tariffName
        }
        // The event name is the label with a prefix, so a label "Terms" is sent as
        // "document:Terms".
        TrackingManager.getInstance(context).trackButtonClickWithData("document:" + viewModel.label, eventData)
    }

     /**
      * The three views are looked up once here, so each later bind reuses them instead of
      * searching the row again.
      */
     inner class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rowView: View = itemView.findViewById(R.id.row)
        val titleView: CustomTextView = itemView.findViewById(R.id.title)
        val dividerView: View = itemView.findViewById(R.id.separator)
    }


}
