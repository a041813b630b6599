package de.elralia.android.model.apimodel

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@ApiModel
class ConsumptionSummaryData(
    @a_2
    @c_2("type")
    var type: String,

    @a_2
    @c_2("unit")
    var unit: String,

    @a_2
    @c_2("max")
    var max: Int,

    @a_2
    @c_2("left")
    var left: Int,

    @a_2
    @c_2("consumptions")
    val consumptions: List<Consumptions>
) : RequestData() {

    /** Sets [left] and returns whether the value changed. */
    fun updateLeft(left: Int): Boolean {
        // Assigns only on a real change. A true result means the stored value is now different,
        // and equal input leaves it untouched.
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
        // Same rule as updateLeft, applied to max.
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
