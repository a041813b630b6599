/*
 * A LinearLayoutManager for RecyclerView that always reports predictive item animations as
 * unsupported.
 */
package de.elralia.android.utils.helper

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NPALinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
