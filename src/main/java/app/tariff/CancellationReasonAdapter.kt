/*
 * Lists cancellation reasons for a spinner-style widget, showing each reason's desc in a collapsed
 * layout and in a dropdown layout that highlights the selected row. setReasons and
 * setSelectedPosition each replace their state and refresh the views. The highlighted position is
 * the one set here, not read from the widget.
 */
package app.tariff

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.elralia.android.R
import de.elralia.android.model.apimodel.CancellationReasonData

class CancellationReasonAdapter(private val context: Context) : BaseAdapter() {
    private var reasons: List<CancellationReasonData> = ArrayList()
    /**
     * -1 means nothing is selected, so no dropdown row gets the selected color.
     */
    private var selectedPosition = -1

    fun setReasons(reasons: List<CancellationReasonData>) {
        this.reasons = reasons
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun isEmpty(): Boolean {
        return reasons.isEmpty()
    }

    override fun getCount(): Int {
        return reasons.size
    }

    override fun getItem(position: Int): Any {
        return reasons[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they do not follow a reason across setReasons.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = inflateReasonView(position, convertView, parent, R.layout.item_cancellation_reason)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = inflateReasonView(position, convertView, parent, R.layout.item_cancellation_reason_dropdown)

        // The background is set in both branches because a recycled row may still carry the other
        // color.
        if (position == selectedPosition) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_black_one))
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.generated_edittext_color))
        }

        return view
    }

    /**
     * Inflates only when no view is recycled and stores the TextView as a tag keyed by its own id,
     * so recycled rows skip findViewById. A recycled view must come from a layout that had that
     * tag set.
     */
    private fun inflateReasonView(position: Int, convertView: View?, parent: ViewGroup, layoutRes: Int): View {
        var view = convertView
        val reason = getItem(position) as CancellationReasonData

        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
            val textView = view.findViewById<TextView>(R.id.tv_view_type)
            if (textView != null) {
                view.setTag(R.id.tv_view_type, textView)
            }
        }

        val textView = view!!.getTag(R.id.tv_view_type) as TextView
        textView.text = reason.desc
        return view
    }

    /**
     * Compares the reason's key with the literal "SON". It throws for a position outside the list.
     */
    fun isSonReason(position: Int): Boolean {
        return reasons[position].reasonKey == "SON"
    }
}
