/*
 * Inflates tariff_detail_extras into itself when constructed and marks itself clickable, so it
 * takes taps as a whole.
 */
package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import de.elralia.android.R

class ClickableLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        isClickable = true

        LayoutInflater.from(context).inflate(R.layout.tariff_detail_extras, this)
    }

}
