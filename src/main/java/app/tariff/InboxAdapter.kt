package app.tariff

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.apimodel.DocumentData
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.ui.common.composables.InboxHeaderLayout as InboxHeader

class InboxAdapter(private val listener: OnDocumentClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * headerView and footerView are set from outside and are separate from the Compose header row
     * at position 0.
     */
    var headerView: View? = null
    var footerView: View? = null
    private val documents: MutableList<DocumentData?> = ArrayList()
    private val headerViewType = 0
    private val itemViewType = 1

    interface OnDocumentClickListener {
        fun onDocumentClick(data: DocumentData?)
    }

    inner class HeaderViewHolder(private val composeView: ComposeView) : RecyclerView.ViewHolder(
        composeView
    ) {
        fun bind() {
            composeView.setContent { InboxHeader() }
        }
    }

    inner class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        val iconView: ImageView

        init {
            titleView = itemView.findViewById(R.id.tv_document_title)
            iconView = itemView.findViewById(R.id.iv_document_icon)
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the header at position 0, so an empty inbox still shows one row.
        return documents.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Every position after 0 is a document, shifted down by one.
        return if (position == 0) headerViewType else itemViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerViewType) {
            HeaderViewHolder(ComposeView(parent.context)) // Using Compose for Header
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.tariff_item_document, parent, false)
            DocumentViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind()
        } else if (holder is DocumentViewHolder) {
            // Offsets the header row, so position 1 maps to documents[0].
            val docPosition = position - 1

            // Set title
            holder.titleView.text = documents[docPosition]!!.title

            // Show the unread icon and bold title only for documents not yet opened
            if (documents[docPosition]!!.isAlreadyAccessed) {
                // Typeface.create with NORMAL drops any bold left on a recycled holder;
                // setTypeface alone would keep it.
                holder.iconView.visibility = View.GONE
                holder.titleView.setTypeface(
                    Typeface.create(holder.titleView.typeface, Typeface.NORMAL),
                    Typeface.NORMAL
                )
            } else {
                holder.iconView.visibility = View.VISIBLE
                holder.titleView.setTypeface(holder.titleView.typeface, Typeface.BOLD)
            }

            // Set click listener
            holder.itemView.setOnClickListener { v: View? ->
                if (listener != null && docPosition <= documents.size) {
                    // Marking the document read and storing the list lets updateDocuments restore
                    // the read state when navigating back.
                    documents[docPosition]!!.isAlreadyAccessed = true
                    NavigationManager.tabList = documents
                    listener.onDocumentClick(documents[docPosition])
                }
            }
        }
    }

    fun updateDocuments(data: List<DocumentData?>?, navigatingBack: Boolean) {
        footerView?.visibility = View.GONE
        val tabList = NavigationManager.tabList
        // When navigating back, a stored list takes precedence over data and is used only once.
        if (tabList != null && navigatingBack) {
            documents.clear()
            documents.addAll(tabList)
            NavigationManager.tabList = null // Reset after use
        } else {
            // A null data keeps the current documents.
            if (data != null) {
                documents.clear()
                documents.addAll(data)
            }
        }
        // This depends only on data, so it also applies when the stored list was used instead.
        headerView?.visibility = if (data != null && data.isEmpty()) View.VISIBLE else View.GONE
        notifyDataSetChanged()
    }
}
