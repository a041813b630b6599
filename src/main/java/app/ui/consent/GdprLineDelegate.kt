/*
 * Draws divider lines for GDPRLineVM items and gives the line a top margin, a bottom margin or
 * neither, depending on the item's margin setting.
 */
package app.ui.consent

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import de.elralia.android.R
import de.elralia.android.model.viewmodels.GDPRLineVM
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class GdprLineDelegate : AdapterDelegate<List<*>>() {

    override fun isForViewType(items: List<*>, position: Int): Boolean = items[position] is GDPRLineVM

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gdpr_line, parent, false)
        return GdprLineViewHolder(view)
    }

    override fun onBindViewHolder(items: List<*>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        holder as GdprLineViewHolder
        val gdprLine = items[position] as GDPRLineVM

        // default_margin is converted into pixels for the current display.
        val margin = holder.lineView.resources.getDimensionPixelSize(R.dimen.default_margin)
        // The cast requires that vLine's parent is a ConstraintLayout; with any other parent it
        // throws ClassCastException.
        val params = holder.lineView.layoutParams as ConstraintLayout.LayoutParams
        when(gdprLine.margin) {
            GDPRLineVM.Margin.TOP -> {
                params.topMargin = margin
                // Each branch sets both margins, because a recycled holder still carries the
                // margins from its previous item.
                params.bottomMargin = 0
            }
            GDPRLineVM.Margin.BOTTOM -> {
                params.topMargin = 0
                params.bottomMargin = margin
            }
            else -> {
                params.topMargin = 0
                params.bottomMargin = 0
            }
        }
        // Assigning the params back makes the view request a new layout, so the changed margins
        // take effect.
        holder.lineView.layoutParams = params
    }

    inner class GdprLineViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val lineView: View = view.findViewById(R.id.vLine)
    }
}
