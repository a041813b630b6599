package app.ui.consent

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.viewmodels.StringPairFlagVM
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.TextViewClickMovement
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import java.util.HashMap

/**
 * The Class UserDataRawTextDelegate handles the view holders of raw user data texts.
 * This is not an adapter and can be placed in any adapter
 */
class UserDataRawTextDelegate(private val context: Context?) : AdapterDelegate<List<Any>>(), TextViewClickMovement.LinkClickListener {

    /** {@inheritDoc}  */
    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return isForItem(items as List<*>, position)
    }

    /** {@inheritDoc}  */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindItem(items as List<*>, position, holder, payloads)
    }

    /** {@inheritDoc}  */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_user_data, parent, false)
        return TextViewHolder(view)
    }

    /**
     * Returns true if the given items list is the appropriate data set for the given position.
     *
     * @param items    object containing the items data set
     * @param position current position
     * @return true if this is the correct data set for the position
     */
    fun isForItem(items: List<*>, position: Int): Boolean {
        return items[position] is StringPairFlagVM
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
        val item = items[position] as StringPairFlagVM
        val vh = holder as TextViewHolder
        vh.titleView.setFormattedText(item.label)
        // TextUtils.isEmpty treats null as empty, so both a null and an empty label hide the
        // title.
        vh.titleView.visibility = if (TextUtils.isEmpty(item.label)) View.GONE else View.VISIBLE
        // The enabled flag turns on HTML support, and below it enables link handling for the body
        // and title.
        vh.bodyView.supportsHTML = item.enabled
        if (item.enabled) {
            vh.bodyView.enableLinkMovementWithListener(this)
            vh.titleView.enableLinkMovement()
        }
        vh.bodyView.setFormattedText(item.value)
        val margin = vh.bodyView.context.resources.getDimensionPixelSize(R.dimen.margin_xmedium8)
        // The bottom padding doubles when there is no title. If margin resolves to 16px, the
        // bottom is 16px with a label and 32px without. Top padding is always 0.
        val addLabel = if (TextUtils.isEmpty(item.label)) 2 else 1
        vh.bodyView.setPadding(margin, 0, margin,  addLabel * margin)
    }

    override fun onLinkClick(url: String?, linkText: String?, linkType: TextViewClickMovement.LinkType?) {
        // With a null context, getString is never called and lookup receives null.
        val linkRepMyData = WordingManager.getInstance().lookup(context?.getString(R.string.cqag_user_data_my_data))
        // Only phone links whose visible text equals this wording are tracked. All other link
        // clicks do nothing here.
        if (linkType === TextViewClickMovement.LinkType.PHONE && linkText == linkRepMyData) {
            val map = HashMap<String, String>()
            map["o.ButtonLocation"] = "account:number retention"
            // Nothing is tracked without a context.
            context?.let{
                TrackingManager.getInstance(it).trackButtonClickWithData("customer:hotline:call", map)
            }
        }
    }

    /**
     * The Class TextViewHolder holds references to the title and body views.
     */
    internal class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<CustomTextView>(R.id.user_data_text_title)
        val bodyView = view.findViewById<CustomTextView>(R.id.user_data_text_body)
    }
}
