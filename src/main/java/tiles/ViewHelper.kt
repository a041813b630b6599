/*
 * Each resource text is handed to WordingManager.lookup as both its key and its default, and the
 * result is written into the matching TextView.
 */
package tiles

import android.content.Context
import android.view.View
import android.widget.TextView
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager

/**
 * Fills the fixed texts of the Status tab: its headline and subline.
 */
object ViewHelper {

    @JvmStatic
    fun bind(contentView: View, context: Context) {
        val wm = WordingManager.getInstance()
        val headline = context.getString(R.string.dashboard_status_headline)
        val subline = context.getString(R.string.dashboard_status_subline)
        // If a layout has no view with this id, the ?. skips the assignment and leaves the layout
        // unchanged.
        contentView.findViewById<TextView>(R.id.status_headline)?.text = wm.lookup(headline, headline)
        contentView.findViewById<TextView>(R.id.status_subline)?.text = wm.lookup(subline, subline)
    }
}
