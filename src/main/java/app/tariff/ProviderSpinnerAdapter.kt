/*
 * Backs a Spinner with provider entries. The closed spinner and each dropdown row show the
 * provider's name; the dropdown uses a second layout and a separate background for the selected
 * row. Both paths go through createItemView, which reuses convertView and caches the name TextView
 * as a view tag. Every entry must be a ProviderData.Provider, even though the list is typed as
 * Any.
 */
package app.tariff

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import de.elralia.android.R
import de.elralia.android.model.apimodel.ProviderData

class ProviderSpinnerAdapter(
    private val context: Context,
) : BaseAdapter() {
    private var providers: List<Any> = ArrayList()
    /**
     * -1 means no row is highlighted; any index outside the list has the same effect.
     */
    private var selectedIndex = -1

    fun setProviders(providers: List<Any>) {
        // Keeps the given list itself rather than a copy.
        this.providers = providers
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    override fun isEmpty(): Boolean = providers.isEmpty()

    override fun getCount(): Int = providers.size

    override fun getItem(position: Int): Any = providers[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View = createItemView(position, convertView, parent, R.layout.spinner_dropdown_item)

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        val view = createItemView(position, convertView, parent, R.layout.spinner_dropdown_item_v2)
        // Both branches set a color because dropdown rows are reused. Without the else, a reused
        // row would keep the highlight.
        if (position == selectedIndex) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_2))
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.background_dropdown))
        }
        return view
    }

    /**
     * Inflates the layout only when convertView is null, then stores its textView child under the
     * R.id.textView tag. A reused view must come from a layout that stored that tag, or the cast
     * below fails. A non-Provider entry throws ClassCastException.
     */
    fun createItemView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        @LayoutRes layout: Int,
    ): View {
        val v =
            convertView ?: LayoutInflater.from(context)
                .inflate(layout, parent, false).also { view ->
                    view.findViewById<TextView>(R.id.textView)?.let { tv ->
                        view.setTag(R.id.textView, tv)
                    }
                }

        val name = (getItem(position) as ProviderData.Provider).name
        v.getTag(R.id.textView).let { (it as TextView).text = name }
        return v
    }
}
