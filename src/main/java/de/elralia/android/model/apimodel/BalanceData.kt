/*
 * Holds total and bonus, read by Gson from their JSON keys and carried between Android components
 * as a Parcelable, with writeToParcel and CREATOR using the same field order.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import de.elralia.android.annotation.ApiModel

@ApiModel
data class BalanceData(
        @Expose
        @SerializedName("total")
        val total: Int,

        @Expose
        @SerializedName("bonus")
        val bonus: Int
) : Parcelable, RequestData() {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.total)
        dest.writeInt(this.bonus)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BalanceData> = object : Parcelable.Creator<BalanceData> {
            override fun createFromParcel(source: Parcel): BalanceData {
                // Arguments are evaluated left to right, so the first readInt fills total and the
                // second fills bonus.
                return BalanceData(source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<BalanceData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
