/*
 * Gson model for one consumption category with its type, unit, max and remaining amount, plus the
 * per-item Consumptions behind it. max and left are mutable so they can be updated in place, and
 * each update method reports whether a new value was actually stored.
 */
package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
class ConsumptionSummaryData(
    @Expose
    @SerializedName("type")
    var type: String,

    @Expose
    @SerializedName("unit")
    var unit: String,

    @Expose
    @SerializedName("max")
    var max: Int,

    @Expose
    @SerializedName("left")
    var left: Int,

    @Expose
    @SerializedName("consumptions")
    val consumptions: List<Consumptions>
) : RequestData() {

    /** Sets [left] and returns whether the value changed. */
    fun updateLeft(left: Int): Boolean {
        // Assignment happens only on a difference: with left = 5, updateLeft(5) returns false and
        // writes nothing, while updateLeft(3) stores 3 and returns true.
        val changed: Boolean
        if (this.left != left) {
            this.left = left
            changed = true
        } else {
            changed = false
        }
        return changed
    }

    /** Sets [max] and returns whether the value changed. */
    fun updateMax(max: Int): Boolean {
        val changed: Boolean
        if (this.max != max) {
            this.max = max
            changed = true
        } else {
            changed = false
        }
        return changed
    }
}
