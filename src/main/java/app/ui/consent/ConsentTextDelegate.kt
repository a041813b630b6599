package app.ui.consent

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.TypefaceLabel
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.TextViewClickMovement
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import java.util.Locale

/**
 * Shows TypefaceLabel rows and also handles their link clicks. JavaScript link types are forwarded
 * to linkListener, which may be null; web links are only tracked.
 */
class ConsentTextDelegate(private val context: Context, private val linkListener: TextViewClickMovement.JavascriptCallback?) : AdapterDelegate<List<Any>>(), TextViewClickMovement.LinkClickListener {

    /** {@inheritDoc} */
    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return isForItem(items as List<*>, position)
    }

    /** {@inheritDoc} */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindItem(items as List<*>, position, holder, payloads)
    }

    /** {@inheritDoc} */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_consent_text, parent, false)
        return ConsentTextViewHolder(view)
    }

    /**
     * Returns true if the given items list is the appropriate data set for the given position.
     *
     * @param items    object containing the items data set
     * @param position current position
     * @return true if this is the correct data set for the position
     */
    fun isForItem(items: List<*>, position: Int): Boolean {
        return items[position] is TypefaceLabel
    }

    /**
     * Binds the item data to the view holder.
     *
     * @param items    object containing the items data set
     * @param position current position
     * @param holder   view holder
     * @param payloads payloads
     */
    fun bindItem(items: List<*>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<*>) {
        val vh = holder as ConsentTextViewHolder
        // isForItem accepts only non-null TypefaceLabel entries, so the non-null assertion below
        // holds for rows routed here.
        val item = items[position] as TypefaceLabel?
        vh.textView.setFormattedText(item?.text)
        vh.textView.applyTypeface(item?.typeface)
        vh.textView.applyFontSize(item?.color)
        val params = vh.textView.layoutParams as ConstraintLayout.LayoutParams
        // A negative alignment selects the default margin_large16. Zero or more is used as the
        // bottom margin in pixels, so 0 gives no gap.
        if (item!!.alignment >= 0) {
            params.bottomMargin = item.alignment
        } else {
            params.bottomMargin = vh.itemView.resources.getDimensionPixelSize(R.dimen.margin_large16)
        }
        // Assigning the params back makes the view lay out again with the new margin.
        vh.textView.layoutParams = params
        vh.textView.enableLinkMovementWithListener(null)
        vh.textView.enableLinkMovementWithListener(this)
    }

    override fun onLinkClick(url: String?, linkText: String?, linkType: TextViewClickMovement.LinkType?) {
        // A web URL containing this looked-up wording is tracked as a privacy statement screen
        // view. This check runs for every click, apart from the forwarding below.
        val linkRep = WordingManager.getInstance().lookup(context.getString(R.string.cqag_link_label_data_protection))
        if (linkType == TextViewClickMovement.LinkType.WEB_URL && url?.contains(linkRep) == true) {
            TrackingManager.getInstance(context).trackScreen("documents:data privacy statement", "webview")
        }
        if (linkType == TextViewClickMovement.LinkType.JAVASCRIPT_CONSENT_TYPE) {
            // Only the first "_" segment decides the type, e.g. "bew_1" gives "BEW". An empty url
            // still yields one empty segment, so index 0 exists and the result is "DAT".
            val javascriptResponse = url.orEmpty().split("_").toTypedArray()

            // anything other than "BEW" is treated as "DAT"
            val responseOutputLink = javascriptResponse[0].uppercase(Locale.getDefault())
            val linkRes = if (responseOutputLink == "BEW") {
                "BEW"
            } else {
                "DAT"
            }

            // The whole url is forwarded, not just its first segment.
            linkListener?.onCallWithArgs(url.orEmpty(), linkRes)
        } else if (linkType == TextViewClickMovement.LinkType.JAVASCRIPT_HANDLE_LINK) {
            linkListener?.onCall(url)
        }
    }

    class ConsentTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView = itemView.findViewById<CustomTextView>(R.id.gdpr_text_content)
    }
}
