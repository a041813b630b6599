/*
 * Models one consumption counter (type, unit, maximum, amount left, title and expiration date)
 * that can contain nested counters of the same type; Gson fills it and it travels between Android
 * components as a Parcelable. updateLeft and updateMax change the counts in place only when the
 * new value differs and report whether they did. writeToParcel flattens the tree depth first, each
 * node writing its child count and children before its own fields, and SingleConsumptionCreator
 * reads back in exactly that order.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
class SingleConsumptionData(@field:com.google.gson.annotations.Expose
                            @field:com.google.gson.annotations.SerializedName("consumptions")
                            val consumptions: List<SingleConsumptionData>,
                            @field:com.google.gson.annotations.Expose
                            @field:com.google.gson.annotations.SerializedName("type")
                            val type: String,
                            @field:com.google.gson.annotations.Expose
                            @field:com.google.gson.annotations.SerializedName("unit")
                            val unit: String,
                            @field:com.google.gson.annotations.Expose
                            @field:com.google.gson.annotations.SerializedName("max")
                            var max: Int,
                            @field:com.google.gson.annotations.Expose
                            @field:com.google.gson.annotations.SerializedName("left")
                            var left: Int,
                            @field:com.google.gson.annotations.Expose
                            @field:com.google.gson.annotations.SerializedName("title")
                            val title: String,
                            @field:com.google.gson.annotations.Expose
                            @field:com.google.gson.annotations.SerializedName("expiration_date")
                            val expirationDate: String) : Parcelable {

    // Sets the value only if it differs; returns whether it changed
    fun updateLeft(`value`: Int): Boolean = (this.left != `value`).also { if (it) this.left = `value` }

    // Same rule as updateLeft: with max at 10, updateMax(10) returns false and changes nothing,
    // while updateMax(20) stores 20 and returns true.
    fun updateMax(`value`: Int): Boolean = (this.max != `value`).also { if (it) this.max = `value` }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val consumptions = this.consumptions
        // The child count is written first so that the reader knows how many nested records come
        // before this item's own fields.
        val _consumptionsSize = consumptions.size
        parcel.writeInt(_consumptionsSize)
        for (i in 0 until _consumptionsSize) {
            // Each child writes through this same method, so nesting of any depth is flattened
            // depth first into the parcel.
            consumptions[i].writeToParcel(parcel, flags)
        }

        // This item's own fields come after all of its children; this order must match the reads
        // in createFromParcel.
        parcel.writeString(this.type)
        parcel.writeString(this.unit)
        parcel.writeInt(this.max)
        parcel.writeInt(this.left)
        parcel.writeString(this.title)
        parcel.writeString(this.expirationDate)
    }

    class SingleConsumptionCreator : Parcelable.Creator<SingleConsumptionData> {
        override fun createFromParcel(parcel: Parcel): SingleConsumptionData {
            // Example: a node with two childless children reads 2, then 0 and six fields for each
            // child, then its own six fields.
            val `_consumptionsSize`: Int = parcel.readInt()
            val `_consumptions`: MutableList<SingleConsumptionData> =
                ArrayList<SingleConsumptionData>(`_consumptionsSize`)
            for (i in 0 until `_consumptionsSize`) {
                // The recursion through CREATOR mirrors the write side, consuming each child's
                // whole subtree before the next child.
                `_consumptions`.add(SingleConsumptionData.CREATOR.createFromParcel(parcel))
            }
            // The !! throws a NullPointerException if the parcel holds a null string at this
            // position.
            val `_type`: String = parcel.readString()!!
            val `_unit`: String = parcel.readString()!!
            val `_max`: Int = parcel.readInt()
            val `_left`: Int = parcel.readInt()
            val `_title`: String = parcel.readString()!!
            val `_expirationDate`: String = parcel.readString()!!
            return SingleConsumptionData(`_consumptions`, `_type`, `_unit`, `_max`, `_left`,
                    `_title`, `_expirationDate`)
        }

        override fun newArray(size: Int): Array<SingleConsumptionData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleConsumptionData> = SingleConsumptionCreator()
    }
}
